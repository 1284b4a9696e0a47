package com.app.uparking.MemberRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.uparking.CustomUI.CustomControlDialog;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Records;

/** Jobs 34–43: my records and activity, from the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Robolectric creates none of the manifest's content providers; the two the records use are started here.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.uparking.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.uparking.com.squareup.picasso");
        main = TestSupport.start();
        TestSupport.login(main, "0912345678");
    }

    /** A booking of space B2-01 made earlier, paid and entered when asked (as the booking and payment jobs leave it). */
    JsonObject booking(boolean paidAndEntered) throws Exception {
        JsonObject r = Records.book(main.memberInfo.getMember_id(), "PKID0000000001", "ABC-1234", "2030-01-02 10:00", "2030-01-02 12:00");
        if (paidAndEntered) {
            r.getAsJsonObject("deposit_data").addProperty("m_dpt_pay_datetime", "2030-01-02 09:50:00");
            r.getAsJsonObject("booking_data").getAsJsonObject("parking_log").addProperty("m_pl_start_time", "2030-01-02 10:00:00");
        }
        return r;
    }

    View page() {
        return TestSupport.current(main).getView();
    }

    /** The first shown view under root whose text is text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
        TestSupport.await(() -> true);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    void openPayments(String shown) {
        main.findViewById(R.id.nav_payment).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && page() != null && TestSupport.texts(page()).contains(shown));
    }

    @Test
    public void job34_ongoingBookingIsInThePaymentList() throws Exception {
        booking(false);
        openPayments("ABC-1234");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("信義共享停車場", "車位編號：B2-01", "2030-01-02 10:00 ~ 12:00", "2小時", "NT 60", "繳費", "取消預約")));
        page().findViewById(R.id.btn_plots_Navgation).performClick();
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=25.0352,121.5661", nav.getDataString());
    }

    @Test
    public void job34_paymentListForOneBookingOpensIt() throws Exception {
        String id = booking(false).getAsJsonObject("booking_data").get("m_bkl_id").getAsString();
        PaymentListFragment list = new PaymentListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("bkl_id", id);
        list.setArguments(args);
        main.replaceFragment(list);
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment);
    }

    @Test
    public void job35_leavingAsksForAnEvaluation() throws Exception {
        JsonObject r = booking(true);
        openPayments("出場/評價");
        click(page(), "出場/評價");
        click(dialog(), "我要出場");
        TestSupport.await(() -> TestSupport.dialogTexts().contains("評價與建議 :"));
        ((RatingBar) dialog().findViewById(R.id.rating_Evaluation)).setRating(4);
        ((TextView) dialog().findViewById(R.id.tb_evalution)).setText("很方便");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> r.has("evaluation"));
        assertEquals(8, r.getAsJsonObject("evaluation").get("score").getAsInt());
        assertTrue(r.getAsJsonObject("evaluation").get("evalution").getAsString().endsWith("很方便"));
        assertTrue(r.getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_end_time"));
    }

    @Test
    public void job35_cancellingAnUnpaidBookingRemovesIt() throws Exception {
        JsonObject r = booking(false);
        openPayments("取消預約");
        click(page(), "取消預約");
        click(dialog(), "我要取消");
        TestSupport.await(() -> !TestSupport.texts(page()).contains("ABC-1234"));
        assertEquals("1", r.getAsJsonObject("booking_data").get("m_bkl_cancel").getAsString());
    }

    @Test
    public void job43_controlMyDeviceAndPinItsShortcut() throws Exception {
        Records.space("PKID0000000001").addProperty("m_pk_owner_m_id", main.memberInfo.getMember_id());
        openPayments("掃描QR Code");
        ((TabLayout) page().findViewById(R.id.tabs_layout)).getTabAt(1).select();
        TestSupport.await(() -> find(page(), "B2 / B2-01號") != null);
        click(page(), "控制設備");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomControlDialog);
        assertTrue(TestSupport.texts(dialog()).contains("B2車道柵欄"));
        assertTrue(!TestSupport.texts(dialog()).contains("車位感測器"));
        dialog().findViewById(R.id.btn_DeviceControl).performClick();
        click(dialog(), "確認");
        TestSupport.await(() -> Records.commands().size() == 1);
        assertEquals("DVID0000000001", Records.commands().get(0).get("dv_id").getAsString());
        assertEquals("", Records.commands().get(0).get("m_bkl_id").getAsString());

        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        click(page(), "建立捷徑");
        click(dialog(), "確定");
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        TestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomControlDialog && d.isShowing()
                && TestSupport.texts(d.getWindow().getDecorView()).contains("B2車道柵欄")));
        again.finish();
    }
}
