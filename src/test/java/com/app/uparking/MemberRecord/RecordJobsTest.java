/*
 * Drives MainActivity under Robolectric through the member's record screens: the payment list,
 * parking history, point and bonus history, messages, favourites, store promotions, complaints and
 * space income. setUp resets shared UparkingConst flags, starts the activity and logs in. Each
 * test then seeds data through the Payments and Records helpers or through direct HTTP posts,
 * opens a screen from the drawer, and checks shown texts, dialogs, started intents or what the
 * backend recorded. The tests change the JsonObjects returned by the seeding helpers after
 * creating them, and later read them back, so the app and the tests see the same stored records.
 */
package com.app.uparking.MemberRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.uparking.API.FavoriteApi;
import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.CustomUI.CustomControlDialog;
import com.app.uparking.Login.LoginFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.ParkingSpaceBookingManagement.ParkingFeeChooseFragment;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.QuestionFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;
import stubs.backend.Payments;
import stubs.backend.Records;

/** Jobs 34–43: my records and activity, from the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Read in setUp so the login can depend on which test is running.
     */
    @Rule
    public TestName name = new TestName();
    /**
     * The activity under test, started fresh in each setUp and used by every helper that clicks or
     * reads views.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity starts and before the login further down.
        TestSupport.backend();
        // a new app process starts from these; other tests in this JVM may have left them set
        UparkingConst.is_display_none_payment_page = false;
        UparkingConst.isBtnInformation = true;
        UparkingConst.payment_bkl_id = "";
        // Every helper below reads views through this instance, so it must be assigned before the
        // login call that uses it.
        main = TestSupport.start();
        // job 40 is read by the owner of the seed's partner store 信義咖啡館
        TestSupport.login(main, name.getMethodName().startsWith("job40") ? "0933000001" : "0912345678");
    }

    /** A booking of space B2-01 made earlier, paid and entered when asked (as the booking and payment jobs leave it). */
    JsonObject booking(boolean paidAndEntered) {
        // Seeds a two-hour booking, 10:00 to 12:00, of PKID0000000001 for the logged-in member
        // with plate ABC-1234. Records.booking returns the stored JSON, which callers then change
        // in place.
        JsonObject b = Records.booking(Payments.addBooking("0912345678", "PKID0000000001", "1", "2030-01-02 10:00", "2030-01-02 12:00", "ABC-1234", false));
        // A paid deposit plus a parking-log start time makes the payment list offer 出場/評價 for this
        // row, as jobs 35 and 43 expect. The start time equals the booked start.
        if (paidAndEntered) log(paid(b)).addProperty("m_pl_start_time", "2030-01-02 10:00");
        return b;
    }

    /**
     * Sets the deposit's pay time to 09:50, ten minutes before the booked start; job 36 expects it
     * as 付款於 and 交易時間. Returns the same object so calls can be chained.
     */
    static JsonObject paid(JsonObject b) {
        b.getAsJsonObject("deposit_data").addProperty("m_dpt_pay_datetime", "2030-01-02 09:50");
        return b;
    }

    /**
     * Both booking_data and its parking_log must be present, or the chained Gson call fails with a
     * NullPointerException.
     */
    static JsonObject log(JsonObject b) {
        return b.getAsJsonObject("booking_data").getAsJsonObject("parking_log");
    }

    /**
     * Can be null while one fragment replaces another, which is why wait conditions check page()
     * != null before reading it.
     */
    View page() {
        return TestSupport.current(main).getView();
    }

    /** The first shown view under root whose text is text. */
    static View find(View root, String text) {
        // A hidden view ends the search for its whole subtree, so text inside a gone or invisible
        // layout is never matched or clicked.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // Depth-first in child order; the instanceof test in the condition stops leaf views after
        // their own text check. When two visible views carry the same text, the one earlier in the
        // tree wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        // Fails with the searched text as the message, so a missing button names itself in the
        // failure.
        assertNotNull(text, v);
        v.performClick();
        TestSupport.await(() -> true);
    }

    static View dialog() {
        // The decor view of whichever dialog Robolectric saw shown last, so calls made after a new
        // dialog opens read that new one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }


    /** Picks an entry of the toolbar's options menu (submenus included), as a tap does. */
    void menu(int id) {
        // The current screen fills the toolbar menu, so the item can appear only after that screen
        // loads; waiting first keeps performIdentifierAction from finding nothing.
        TestSupport.await(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        TestSupport.await(() -> true);
    }

    void openRecords(int menuId, String shown) {
        main.findViewById(R.id.nav_record).performClick();
        // the default list (my messages) first, as a user waits for it before picking another list
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment && page() != null
                && ((ExpandableListView) page().findViewById(R.id.expandableListView_Parent_mmrecorder)).getExpandableListAdapter() != null);
        // A menuId of 0 keeps the default list, as job 38 uses to check that it is my messages.
        if (menuId != 0) menu(menuId);
        TestSupport.await(() -> TestSupport.texts(page()).contains(shown));
    }

    /** A second member, who logs in on another phone (straight to the stand-in). */
    static void member(String phone) throws Exception {
        // Login is two steps: the first reply carries a login_key, and the second call sends it
        // with the SMS code the backend keeps for that phone.
        JsonObject login = post("main_api/Login_v2.php", "{\"activity\":\"LOGIN\",\"cellphone\":\"" + phone + "\"}");
        post("main_api/LoginValidationCode.php", "{\"login_key\":\"" + login.get("login_key").getAsString() + "\",\"validation_code\":\"" + Backend.smsCode(phone) + "\"}");
    }

    static JsonObject post(String path, String body) throws Exception {
        // The port comes from the uparking.backend.port system property. An HTTP error status
        // makes getInputStream throw, which fails the calling test.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + System.getProperty("uparking.backend.port") + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            // The reply must be a JSON object; anything else makes getAsJsonObject throw.
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    static String day(int offset) {
        // Shifts the current time by whole days in milliseconds, using a long so large offsets
        // don't overflow int. day(-1) subtracts 86,400,000 ms and formats yesterday's date in the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    void openPayments(String shown) {
        main.findViewById(R.id.nav_payment).performClick();
        // Waits for the expected text as well as the fragment, because the list loads after the
        // fragment is shown.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && page() != null && TestSupport.texts(page()).contains(shown));
    }

    @Test
    public void job34_ongoingBookingIsInThePaymentList() throws Exception {
        // The seeded booking runs 10:00 to 12:00, shown as 2小時0分 at NT 60. The posted one runs
        // 09:00 to 11:30, shown as 2小時30分.
        booking(false);
        // and one booked (AddBooking) for two and a half hours
        post("main_api/AddBooking.php", "{\"token\":\"" + main.memberInfo.getToken() + "\",\"m_pks_id\":\"PKID0000000001\",\"m_ve_id\":\"VEID0000000001\","
                + "\"m_book_type\":\"1\",\"start_date\":\"2030-01-03\",\"start_time\":\"09:00:00\",\"end_date\":\"2030-01-03\",\"end_time\":\"11:30:00\",\"action\":\"0\"}");
        openPayments("ABC-1234");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("信義共享停車場", "車位編號：B2-01", "2030-01-02 10:00 ~ 12:00", "2小時0分", "NT 60", "繳費", "取消預約")));
        // The navigation button starts an intent whose data holds the lot's coordinates.
        page().findViewById(R.id.btn_plots_Navgation).performClick();
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=25.0352,121.5661", nav.getDataString());
        androidx.recyclerview.widget.RecyclerView list = page().findViewById(R.id.v_Recycler_list);
        // RecyclerView binds only rows it lays out, so the second booking is scrolled to before
        // its texts are read.
        list.scrollToPosition(1);
        TestSupport.await(() -> TestSupport.texts(list).containsAll(java.util.Arrays.asList("2030-01-03 09:00 ~ 11:30", "2小時30分")));
    }

    @Test
    public void job34_paymentListForOneBookingOpensIt() throws Exception {
        String id = booking(false).getAsJsonObject("booking_data").get("m_bkl_id").getAsString();
        PaymentListFragment list = new PaymentListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("bkl_id", id);
        list.setArguments(args);
        // Given a bkl_id argument, the payment list goes on to that booking's details, as the wait
        // below shows.
        main.replaceFragment(list);
        // Waits for the pay button to be enabled, not just for the fragment to exist, before
        // clicking it.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment && main.findViewById(R.id.btnPay).isEnabled());

        // Paying it by Google Pay, which is unavailable here: back on the payment list, as on the drawer's 繳費 after it.
        main.findViewById(R.id.btnPay).performClick();
        click(dialog(), "直接付款");
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
        // Toggles the give-up choice before going on to the payment types.
        main.findViewById(R.id.toggle_Give_up_chance).performClick();
        main.findViewById(R.id.btn_Next).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
        main.findViewById(R.id.btn_GooglePay).performClick();
        // With Google Pay unavailable, the flow returns to the payment list showing the same
        // booking.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && page() != null && TestSupport.texts(page()).contains("ABC-1234"));
        openPayments("ABC-1234");
    }

    @Test
    public void job34_expiredSessionLeadsToLogin() throws Exception {
        // After Backend.reset the app's login no longer holds, so opening payments leads to the
        // login screen.
        Backend.reset();
        main.findViewById(R.id.nav_payment).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment);
    }

    @Test
    public void job35_leavingAsksForAnEvaluation() throws Exception {
        // Paid and entered, so the row offers 出場/評價 instead of only 繳費 and 取消預約.
        JsonObject r = booking(true);
        openPayments("出場/評價");
        click(page(), "出場/評價");
        click(dialog(), "我要出場");
        TestSupport.await(() -> TestSupport.dialogTexts().contains("評價與建議 :"));
        ((RatingBar) dialog().findViewById(R.id.rating_Evaluation)).setRating(4);
        ((TextView) dialog().findViewById(R.id.tb_evalution)).setText("很方便");
        dialog().findViewById(R.id.btn_ok).performClick();
        // The app writes the evaluation into the same JsonObject the test holds, so the test polls
        // that object.
        TestSupport.await(() -> r.has("evaluation"));
        // The four stars set on the dialog arrive as a score of 8.
        assertEquals(8, r.getAsJsonObject("evaluation").get("score").getAsInt());
        // Checked with endsWith because the stored text carries more before the typed words.
        assertTrue(r.getAsJsonObject("evaluation").get("evalution").getAsString().endsWith("很方便"));
        // Leaving also ends the parking log.
        assertTrue(log(r).has("m_pl_end_time"));
    }

    @Test
    public void job35_cancellingAnUnpaidBookingRemovesIt() throws Exception {
        JsonObject r = booking(false);
        openPayments("取消預約");
        click(page(), "取消預約");
        click(dialog(), "我要取消");
        TestSupport.await(() -> !TestSupport.texts(page()).contains("ABC-1234"));
        // Cancelling keeps the booking stored, flagged with m_bkl_cancel "1", and only drops it
        // from the list.
        assertEquals("1", r.getAsJsonObject("booking_data").get("m_bkl_cancel").getAsString());
    }

    @Test
    public void job43_devicesOfTheBookedSpaceWhileParked() throws Exception {
        String id = booking(true).getAsJsonObject("booking_data").get("m_bkl_id").getAsString();
        openPayments("出場/評價");
        click(page(), "設備控制");
        // 設備控制 on a parked booking opens the device control dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomControlDialog);
        dialog().findViewById(R.id.btn_DeviceControl).performClick();
        click(dialog(), "確認");
        TestSupport.await(() -> Records.commands().size() == 1);
        // The one command sent carries the booking's id.
        assertEquals(id, Records.commands().get(0).get("m_bkl_id").getAsString());
    }

    @Test
    public void job43_deviceControlOnlyOnTheRowOfASpaceWithDevices() throws Exception {
        booking(true);
        // and one booked at B2-02, a space without devices
        Payments.addBooking("0912345678", "PKID0000000002", "1", "2030-01-03 10:00", "2030-01-03 12:00", "ABC-1234", false);
        openPayments("出場/評價");
        androidx.recyclerview.widget.RecyclerView list = page().findViewById(R.id.v_Recycler_list);
        java.util.Map<String, Integer> controller = new java.util.HashMap<>();
        // Scrolls to each of the two rows and records the controller button's visibility, keyed by
        // the row's space label. A row seen twice just writes the same value again.
        for (int p = 0; p < 2; p++) {
            list.scrollToPosition(p);
            TestSupport.await(() -> true);
            for (int i = 0; i < list.getChildCount(); i++)
                for (String text : TestSupport.texts(list.getChildAt(i)))
                    if (text.startsWith("車位編號：")) controller.put(text, list.getChildAt(i).findViewById(R.id.btn_Device_Controller).getVisibility());
        }
        assertEquals(View.VISIBLE, (int) controller.get("車位編號：B2-01"));
        assertEquals(View.GONE, (int) controller.get("車位編號：B2-02"));
    }

    @Test
    public void job43_controlMyDeviceAndPinItsShortcut() throws Exception {
        // Makes the logged-in member owner of the space, so the second tab lists its devices for
        // control.
        Records.space("PKID0000000001").addProperty("m_pk_owner_m_id", main.memberInfo.getMember_id());
        openPayments("掃描QR Code");
        ((TabLayout) page().findViewById(R.id.tabs_layout)).getTabAt(1).select();
        // Tab 1 loads its list after selection, hence the wait for the space label.
        TestSupport.await(() -> find(page(), "B2 / B2-01號") != null);
        click(page(), "控制設備");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomControlDialog);
        assertTrue(TestSupport.texts(dialog()).contains("B2車道柵欄"));
        // Only the barrier is offered; the space sensor is not a controllable device here.
        assertTrue(!TestSupport.texts(dialog()).contains("車位感測器"));
        dialog().findViewById(R.id.btn_DeviceControl).performClick();
        click(dialog(), "確認");
        TestSupport.await(() -> Records.commands().size() == 1);
        assertEquals("DVID0000000001", Records.commands().get(0).get("dv_id").getAsString());
        // A command from the owner's tab carries an empty booking id, unlike the booking-row
        // command in the first job 43 test.
        assertEquals("", Records.commands().get(0).get("m_bkl_id").getAsString());

        // Closes the control dialogs so the next dialog shown is the shortcut confirmation.
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        click(page(), "建立捷徑");
        click(dialog(), "確定");
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        // Confirming pins exactly one shortcut.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        // Clears the shortcut dialog so the wait below can only match a control dialog opened by
        // the new activity.
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        // Launching from the pinned shortcut's intent must open the control dialog for the same
        // device straight away.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        TestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomControlDialog && d.isShowing()
                && TestSupport.texts(d.getWindow().getDecorView()).contains("B2車道柵欄")));
        // Finishes the second activity so it doesn't outlive the test.
        again.finish();
    }

    @Test
    public void job36_finishedParkingIsInMyHistoryWithItsDetail() throws Exception {
        JsonObject r = booking(true);
        // An end time at 11:40 makes the parking finished, so it belongs in the history.
        log(r).addProperty("m_pl_end_time", "2030-01-02 11:40");
        // a roadside parking (book type 2000) is not one of my parking records
        Payments.addBooking("0912345678", "PKID0000000003", "2000", "2030-01-02 13:00", "2030-01-02 14:00", "XYZ-2000", true);
        openRecords(R.id.menu_one, "ABC-1234");
        assertTrue(!TestSupport.texts(page()).contains("XYZ-2000"));
        assertEquals("我的停車記錄", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // The row shows a quantity of 1 and $ 60 for the two-hour booking.
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("信義共享停車場", "付款於 2030-01-02 09:50", "NT 60", "1", "$ 60")));
        click(page(), "詳細資訊");
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordDetailFragment && page() != null);
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("停車場 : 信義共享停車場", "車位樓層與編號: B2 / B2-01號",
                "停車時間 : 2030-01-02 10:00 ~ 12:00", "交易時間 : 2030-01-02 09:50", "車牌 : ABC-1234")));
    }

    @Test
    public void job36_roadsideRecordsOfNewTaipeiExportAsCsv() throws Exception {
        // Book type 2000 for yesterday with a government id, an end time and the city 新北市 puts the
        // record in the New Taipei roadside list the export reads.
        JsonObject r = Records.booking(Payments.addBooking("0912345678", "PKID0000000001", "2000", day(-1) + " 10:00", day(-1) + " 11:00", "ABC-1234", false));
        r.getAsJsonObject("booking_data").addProperty("m_bkl_gov_id", "NTPC0001");
        log(r).addProperty("m_pl_end_time", day(-1) + " 11:00");
        r.getAsJsonObject("plot_data").addProperty("m_plots_address_city", "新北市");
        openRecords(R.id.newtaipei, "ABC-1234");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("繳費紀錄", "收據補印")));
        // FileProvider keeps the storage roots it first saw in a static; a new app process (this test's storage) starts without them
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static, reached by reflection and cleared so FileProvider reads this
        // test's storage roots again.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        menu(R.id.action_export);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file goes through the app's FileProvider authority.
        assertEquals("com.app.uparking.provider", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The export is written as Big5 under the external storage root, so it is decoded the same
        // way before comparing.
        String csv = new String(java.nio.file.Files.readAllBytes(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "路邊停車.csv").toPath()), "Big5");
        // The file is read before leaving the list, so the FAQ navigation that follows can't
        // affect what is checked.
        click(page(), "如何繳費？");
        TestSupport.await(() -> TestSupport.current(main) instanceof QuestionFragment);
        // One hour at this space comes to 30, half the 60 of the two-hour bookings above.
        assertTrue(csv, csv.startsWith("序號,開單時間,單號,結算時間,路段名稱,格號,金額\n1," + day(-1) + ",NTPC0001," + day(-1) + " 11:00,信義共享停車場,B2-01,30\n"));
    }

    @Test
    public void job37_parkingPointAndBonusPointHistory() throws Exception {
        // Grants 500 purchased points, shown as both gained and remaining.
        Records.points(main.memberInfo.getMember_id(), "購買停車點數", 500);
        openRecords(R.id.menu_memberpaid, "購買停車點數");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("獲得點數 : ", "500", "剩餘點數 : 500")));
        ExpandableListView list = page().findViewById(R.id.expandableListView_Parent_mmrecorder);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordPaidDetailsFragment && page() != null
                && TestSupport.texts(page()).contains("說明 : 購買停車點數"));
        main.onBackPressed();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment);
        menu(R.id.menu_memberbonus);
        // No bonus points exist until the store payment below.
        TestSupport.await(() -> TestSupport.texts(page()).contains("您沒有任何\n紅利點數記錄"));

        // paying 信義咖啡館 200 points (job 51) gives back 2% as bonus points; a card payment (job 51) uses 3 of them
        post("main_api/Customer2AuthorizedStorePaid.php", "{\"token\":\"" + main.memberInfo.getToken() + "\",\"m_as_sn\":\"200001\",\"points\":200}");
        // A card payment that uses 3 bonus points.
        post("pay_api/GenerateCreditOrdersForAuthorizedStorePaid.php", "{\"token\":\"" + main.memberInfo.getToken() + "\",\"prime\":\"p\",\"price\":20,\"bonus_point\":3,\"m_as_id\":\"ASID0000000001\",\"type\":0}");
        // Back to the activity's previous screen, so openRecords starts again from the drawer.
        main.onBackPressed();
        openRecords(R.id.menu_memberbonus, "信義咖啡館 消費回饋");
        // 2% of 200 gives 4 bonus points, so 4 remain after the reward; spending 3 leaves 1.
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("信義咖啡館 紅利折抵", "剩餘點數 : 1", "4", "剩餘點數 : 4")));
    }

    @Test
    public void job38_myMessagesAreTheDefaultRecordList() throws Exception {
        Records.message(main.memberInfo.getMember_id(), "預約成功", "您已預約信義共享停車場B2-01");
        // Passing 0 keeps the list shown on opening, which must be my messages.
        openRecords(0, "預約成功");
        assertTrue(TestSupport.texts(page()).contains("您已預約信義共享停車場B2-01"));
    }

    @Test
    public void job39_favouriteLotIsListedAndRemoved() throws Exception {
        // Adds lot PLID0000000001 as a favourite, which the list below then shows.
        new FavoriteApi(main).execute(main.memberInfo.getToken(), "9", "PLID0000000001", "1");
        openRecords(R.id.menu_favorite_plots, "停車場: 信義共享停車場");
        page().findViewById(R.id.btn_cancel_favorite).performClick();
        click(dialog(), "確定");
        // Removing it drops the row, and reopening the list shows the empty message.
        TestSupport.await(() -> !TestSupport.texts(page()).contains("停車場: 信義共享停車場"));
        menu(R.id.menu_favorite_plots);
        TestSupport.await(() -> TestSupport.texts(page()).contains("您沒有任何\n最愛停車場/車位"));
    }

    @Test
    public void job39_tappingAnotherFavouriteKeepsTheList() throws Exception {
        new FavoriteApi(main).execute(main.memberInfo.getToken(), "9", "PLID0000000001", "1");
        new FavoriteApi(main).execute(main.memberInfo.getToken(), "9", "PLID0000000004", "1");
        openRecords(R.id.menu_favorite_plots, "停車場: 台北車站共享停車場");
        ExpandableListView list = page().findViewById(R.id.expandableListView_Parent_mmrecorder);
        // Both favourites must be listed before one is tapped.
        TestSupport.await(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TestSupport.await(() -> true);
        // Tapping a favourite leaves the list intact.
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("停車場: 信義共享停車場", "停車場: 台北車站共享停車場")));
    }

    @Test
    public void job40_promotionsOfMyStore() throws Exception {
        // The login chosen in setUp for job 40 owns the store whose promotion is listed.
        openRecords(R.id.menu_authorizedstorepromotion, "美式咖啡兩杯優惠");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("信義咖啡館", "即日起美式兩杯每杯70元", "臺北市信義區松智路17號",
                "活動時間 : 2024-01-01 00:00:00 ~ 2099-12-31 23:59:59")));
    }

    @Test
    public void job41_complaintAboutABookingAndItsFollowUp() throws Exception {
        booking(false);
        openPayments("ABC-1234");
        page().findViewById(R.id.imgBtn_Complaints).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ComplanitFragment && page() != null);
        click(page(), "送出");
        // Sending with an empty description records no complaint.
        assertTrue(Records.complaints().isEmpty());
        ((TextView) page().findViewById(R.id.edit_description)).setText("柵欄無法開啟");
        click(page(), "送出");
        TestSupport.await(() -> TestSupport.dialogTexts().contains("完成舉報"));
        click(dialog(), "確定");
        // A complaint raised from a booking row is stored as type 3, which the records list shows
        // as 進出控制舉報.
        assertEquals("3", Records.complaints().get(0).get("m_cpl_type").getAsString());
        openRecords(R.id.menu_complaint, "舉報內容 : 柵欄無法開啟");
        assertTrue(TestSupport.texts(page()).containsAll(java.util.Arrays.asList("進出控制舉報", "未審核", "舉報對象 : 信義共享停車場")));
        ExpandableListView list = page().findViewById(R.id.expandableListView_Parent_mmrecorder);
        // Tapping the complaint opens its follow-up remarks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRmkFragment && page() != null
                && TestSupport.texts(page()).contains("備註標題 : 已收到舉報"));
    }

    @Test
    public void job42_spaceIncomeTurnsIntoParkingPoints() throws Exception {
        Records.space("PKID0000000001").addProperty("m_pk_owner_m_id", main.memberInfo.getMember_id());
        // A second member books and pays for the logged-in member's space, which gives that space
        // 60 of income.
        member("0922000002");
        paid(Records.booking(Payments.addBooking("0922000002", "PKID0000000001", "1", "2030-01-02 10:00", "2030-01-02 12:00", "XYZ-0001", false)));
        openRecords(R.id.menu_ProfitEarn, "可提領金額 60 元");
        assertTrue(TestSupport.texts(page()).contains("車位分潤 信義共享停車場 B2-01"));
        menu(R.id.action_takeprofit);
        // Converting without entering an amount is refused with a transfer error.
        click(dialog(), "轉換點數");
        TestSupport.await(() -> TestSupport.dialogTexts().contains("轉移點數異常"));
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        menu(R.id.action_takeprofit);
        ((TextView) dialog().findViewById(R.id.edit_amout)).setText("80");
        click(dialog(), "轉換點數");
        // 80 is more than the 60 available, so the app names the allowed amount.
        TestSupport.await(() -> TestSupport.dialogTexts().contains("提領金額不正確，可提領金額為 60 元"));
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        menu(R.id.action_takeprofit);
        ((TextView) dialog().findViewById(R.id.edit_amout)).setText("50");
        click(dialog(), "轉換點數");
        // Converting 50 of 60 leaves 10 to withdraw and adds a 轉換為停車點數 entry.
        TestSupport.await(() -> TestSupport.texts(page()).contains("可提領金額 10 元"));
        assertTrue(TestSupport.texts(page()).contains("轉換為停車點數"));
        // Reloads member info from the server, after which the parking point balance must reach
        // 50.
        main.getServerMemberInfo();
        TestSupport.await(() -> main.getOwn_pd_point() == 50);
    }
}
