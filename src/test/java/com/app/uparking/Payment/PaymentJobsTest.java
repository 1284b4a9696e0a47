/*
 * Drives the logged-in app under Robolectric through the payment flows: paying a booking or a
 * smart-parking bill with or without buying points, buying point packages, leaving a smart lot,
 * correcting a start time, extending a booking, and arriving and leaving. Each test logs a member
 * in through member() and seeds bookings through the Payments stub. It then taps views and dialog
 * buttons, waiting with TestSupport.await for the fragment or text it expects, and asserts on
 * screen texts and on the stub's orders and bookings. The static helpers at the end hold the
 * shared navigation steps. The UparkingConst statics and Billing.paid are reset around every test
 * because they outlive one test's app.
 */
package com.app.uparking.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.ParkingSpaceBookingManagement.MemberEditParkingTimeFragment;
import com.app.uparking.ParkingSpaceBookingManagement.ParkingFeeChooseFragment;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;
import stubs.backend.Payments;
import stubs.billing.Billing;

/** Jobs 28–33: paying a fee, buying points, smart-parking bills, correcting, extending, arriving and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Bookings are seeded on the current date in this yyyy-MM-dd form, and several assertions
     * build expected screen texts from it, such as the end time after an extension.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // The device starts the content providers its manifest declares (Picasso's for the pictures); Robolectric does not.
        Application app = RuntimeEnvironment.getApplication();
        // Each provider the package declares is loaded by class name and created with its own
        // ProviderInfo, as the device would do at start.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        // The app keeps the pending payment in statics, which outlive one test's app.
        UparkingConst.payment_bkl_id = "";
        // Cleared for the same reason as payment_bkl_id, so no test begins on a page or fragment
        // left by another.
        UparkingConst.is_display_none_payment_page = false;
        UparkingConst.memberPaidFragment = null;
    }

    @After
    public void tearDown() {
        // Tests set Billing.paid to true to have the stub billing complete a payment; resetting it
        // keeps a later test that leaves it false, such as the unpaid wallet case, from seeing a
        // success.
        Billing.paid = false;
    }

    @Test
    public void job28_payBookingWithBoughtPointsByGooglePay() {
        MainActivity main = member("0930000281");
        String id = Payments.addBooking("0930000281", "PKID0000000001", "1", TODAY + " 10:00", TODAY + " 11:00", "ABC-1234", false);
        payFirstBooking(main);
        // Choosing to buy points; ticking the description checkbox then gives the consent that
        // Next needs.
        main.findViewById(R.id.toggle_Buy_s4c_parking_point).performClick();
        main.findViewById(R.id.ch_S4cParkingPointDescription).performClick();
        main.findViewById(R.id.btn_Next).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
        // The asserted numbers fit together: 300 is ten times the 30 fee the row shows later, and
        // the final balance of 270 equals 300 less that 30.
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).contains("付款金額: 300元"));

        Billing.paid = true;
        main.findViewById(R.id.btn_GooglePay).performClick();
        // Both the success dialog and the drawer's balance ending in 270 must hold in the same
        // check.
        TestSupport.await(() -> shown().contains("付款完成") && ((TextView) main.findViewById(R.id.tv_parking_point)).getText().toString().endsWith(": 270"));
        assertTrue(shown().contains("TWD 300"));
        // The stub recorded one order for this booking, flagged as a point purchase, and the
        // booking's deposit now carries a pay time.
        JsonObject order = Payments.orders().get(0);
        assertEquals(id, order.get("booking_id").getAsString());
        assertEquals(1, order.get("is_buy_point").getAsInt());
        assertTrue(Payments.booking(id).getAsJsonObject("deposit_data").has("m_dpt_pay_datetime"));
        click("完成");
        // Closing the success dialog returns to the payment list, whose row now shows the 30 fee
        // and the 進場 entry.
        RecyclerView list = rowsShown(main);
        assertTrue(TestSupport.texts(list).containsAll(List.of("NT 30", "進場")));
    }

    @Test
    public void job28_unpaidGooglePayGoesBackToThePaymentList() {
        MainActivity main = member("0930000282");
        Payments.addBooking("0930000282", "PKID0000000001", "1", TODAY + " 10:00", TODAY + " 11:00", "ABC-1234", false);
        payFirstBooking(main);
        // left by the drawer's 繳費 / 進出場: the payment list with its tabs at the first tap
        rows(main, R.id.v_Recycler_list);
        payFirstBooking(main);
        // Declining to buy points lets Next proceed without the consent step.
        main.findViewById(R.id.toggle_Give_up_chance).performClick();
        main.findViewById(R.id.btn_Next).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
        // Billing.paid is left false, so the wallet payment does not complete: the app goes back
        // to the list, whose row still offers 繳費, and no order is recorded.
        main.findViewById(R.id.btn_GooglePay).performClick();
        assertTrue(TestSupport.texts(rowsShown(main)).contains("繳費"));
        assertTrue(Payments.orders().isEmpty());
    }

    @Test
    public void job28_cardPaymentNeedsASavedCard() {
        MainActivity main = member("0930000030");
        payFirstBill(main);
        main.findViewById(R.id.btn_DirectPay).performClick();
        // This member has no saved card, so direct card payment shows the prompt to add one on the
        // member page and creates no order.
        TestSupport.await(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("請先至會員頁面新增信用卡"));
        assertTrue(Payments.orders().isEmpty());
    }

    @Test
    public void job28_walletPaymentReturnsAndIsPolled() throws Exception {
        // Set before login so the stub billing treats this wallet payment as paid.
        Billing.paid = true;
        MainActivity main = member("0930000030");
        payFirstBill(main);
        main.findViewById(R.id.btn_LinePay).performClick();
        // A one-element array lets the await lambda store the started intent, since a lambda may
        // only capture effectively final locals.
        Intent[] wallet = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment keeps the first
        // non-null one for the assertions.
        TestSupport.await(() -> (wallet[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(wallet[0].getDataString().contains("paid_id=NTPC2026120100001"));
        // While the member is away at the wallet, the paid id waits in
        // UparkingConst.payment_bkl_id for the return.
        assertEquals("NTPC2026120100001", UparkingConst.payment_bkl_id);

        // LINE Pay sends the member back to the app's return link.
        Method onNewIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        // onNewIntent is protected in Activity, so reflection with setAccessible delivers the
        // return link to the running activity.
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, new Intent(Intent.ACTION_VIEW, Uri.parse("uparking://startup/?status=0")));
        TestSupport.await(() -> shown().contains("付款處理中"));
        // After a return with status=0 the app shows the processing dialog and clears the pending
        // id, and the stub order holds status 2.
        assertEquals("", UparkingConst.payment_bkl_id);
        assertEquals("2", Payments.orders().get(0).get("status").getAsString());
        click("完成");
    }

    @Test
    public void job28_buyingPointsCostsTenTimesTheFeeAndNeedsConsent() {
        MainActivity main = member("0930000030");
        rows(main, R.id.v_Recycler_SmartParking).getChildAt(0).findViewById(R.id.btn_Payment).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
        // The fee choice shows the 600 point purchase beside the 60 fee: ten times the fee.
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).containsAll(List.of("600元", "60元")));
        main.findViewById(R.id.toggle_Buy_s4c_parking_point).performClick();
        // Choosing to buy points disables Next until the member consents by tapping the
        // point-description row.
        assertFalse(main.findViewById(R.id.btn_Next).isEnabled());
        main.findViewById(R.id.linear_S4cParkingPoint).performClick();
        assertTrue(main.findViewById(R.id.btn_Next).isEnabled());
    }

    @Test
    public void job29_buyAPointPackage() {
        MainActivity main = member("0930000029");
        // The drawer's buy-point entry opens MemberPaidFragment; its package list is a
        // RecyclerView, and three packages are expected.
        main.findViewById(R.id.nav_buy_point).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberPaidFragment);
        RecyclerView list = main.findViewById(R.id.v_expandableListView);
        TestSupport.await(() -> list.getChildCount() == 3);
        assertTrue(TestSupport.texts(list).containsAll(List.of("$ 100", "( +30 )", "$ 500", "( +100 )", "$ 1000")));
        // The second package, 500, is chosen; its confirm dialog repeats the amount before 購買
        // opens the payment method page.
        list.getChildAt(1).findViewById(R.id.btn_payment).performClick();
        assertTrue(shown().containsAll(List.of("您已勾選支付", "500元")));
        click("購買");
        // The extra view check waits until the fragment has built its view, not just become
        // current, before its texts are read.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment && TestSupport.current(main).getView() != null);
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).contains("付款金額: 500元"));
        Billing.paid = true;
        main.findViewById(R.id.btn_GooglePay).performClick();
        // The exact balance text is checked once the wallet payment completes with Billing.paid
        // set.
        TestSupport.await(() -> shown().contains("付款完成") && ((TextView) main.findViewById(R.id.tv_parking_point)).getText().toString().equals("停車點數 : 530"));
    }

    @Test
    public void job30_leaveSmartParkingLot() {
        // Without photos the bill shows its lot on a map: the device geocodes the lot's name.
        Backend.seed.getAsJsonObject("payments").getAsJsonArray("smart_parking").get(1).getAsJsonObject().add("file_logs_array", new JsonArray());
        MainActivity main = member("0930000030");
        View exitRow = rows(main, R.id.v_Recycler_SmartParking).getChildAt(1);
        assertTrue(TestSupport.texts(exitRow).contains("單號：S4C2026121700001"));
        // The image view's tag holds the map URL, which must be centred on the coordinates found
        // for the lot.
        assertTrue(((String) exitRow.findViewById(R.id.imgView).getTag()).contains("staticmap?center=25.0136,121.4627&"));
        exitRow.findViewById(R.id.btn_Payment).performClick();
        // Leaving through the dialog: success must show, then the list drops to one row, the other
        // lot's bill.
        click("我要出場");
        TestSupport.await(() -> shown().contains("出場成功"));
        TestSupport.await(() -> ((RecyclerView) main.findViewById(R.id.v_Recycler_SmartParking)).getChildCount() == 1);
        assertTrue(TestSupport.texts(main.findViewById(R.id.v_Recycler_SmartParking)).contains("新北市板橋區文化路路邊"));

        // The smart-parking log in the records shows the stay as settled and the bill as still due.
        main.findViewById(R.id.nav_record).performClick();
        // the default list first, as a user waits for it before picking another list
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment && TestSupport.current(main).getView() != null
                && ((ExpandableListView) main.findViewById(R.id.expandableListView_Parent_mmrecorder)).getExpandableListAdapter() != null);
        shadowOf(main).clickMenuItem(R.id.menu_smartparking);
        TestSupport.await(() -> TestSupport.texts(TestSupport.current(main).getView()).contains("永固便利停車場"));
        List<String> log = TestSupport.texts(TestSupport.current(main).getView());
        assertTrue(log.contains("尚未代繳"));
        assertTrue(log.stream().anyMatch(t -> t.startsWith("付款於 ")));
    }

    @Test
    public void job31_correctTheStartOfAShortParking() {
        MainActivity main = member("0930000031");
        String id = Payments.addBooking("0930000031", "PKID0000000005", "1", TODAY + " 10:00", TODAY + " 10:10", "ABC-1234", false);
        // Moving the start from 10:00 to 09:00 against the 10:10 end makes the stored total 1 hour
        // 10 minutes, as asserted below.
        correctStartTo(main, 9, 0);
        TestSupport.await(() -> shown().contains("修正完成"));
        JsonObject booking = Payments.booking(id).getAsJsonObject("booking_data");
        assertEquals("09:00", booking.get("m_bkl_start_time").getAsString());
        assertEquals("1小時10分", booking.get("m_bkl_total_time").getAsString());
        click("確定");
        // Confirming the finished correction returns to the payment list.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment);
    }

    @Test
    public void job31_aStartAfterTheEndIsRefused() {
        MainActivity main = member("0930000031");
        String id = Payments.addBooking("0930000031", "PKID0000000005", "1", TODAY + " 10:00", TODAY + " 10:10", "ABC-1234", false);
        // 10:30 lies after the 10:10 end, so the correction is refused and the stored start stays
        // 10:00.
        correctStartTo(main, 10, 30);
        TestSupport.await(() -> shown().contains("進場時間有誤"));
        assertEquals("10:00", Payments.booking(id).getAsJsonObject("booking_data").get("m_bkl_start_time").getAsString());
    }

    @Test
    public void job32_extendBookingAndPayTheExtension() {
        MainActivity main = member("0930000032");
        String id = Payments.addBooking("0930000032", "PKID0000000001", "1", TODAY + " 10:00", TODAY + " 11:00", "ABC-1234", true);
        // the member's 10 parking points cover part of the extension's fee
        stubs.backend.Account.of("0930000032").addProperty("own_pd_point", 10);
        rows(main, R.id.v_Recycler_list).getChildAt(0).findViewById(R.id.btn_Extension_of_time).performClick();
        // Before any change the dialog applies all 10 points and leaves 5 due.
        TestSupport.await(() -> shown().containsAll(List.of("抵用點數: 10點", "應付金額: 5元")));
        // One tap of + moves the end from 11:00 to 12:00 and the due amount from 5 to 20, still
        // with the 10 points applied.
        click("+");
        TestSupport.await(() -> shown().containsAll(List.of("抵用點數: 10點", "應付金額: 20元", "結束時間: " + TODAY + " 12:00")));
        // Confirming creates the extension as its own booking: the details page shows the 20 fee
        // and the 12:00 end, the stub holds a second booking, and the original keeps its 11:00
        // end.
        click("續費延時");
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment
                && TestSupport.texts(TestSupport.current(main).getView()).contains("停車費用 : 20元"));
        // The details page puts two spaces between date and time, unlike the extension dialog.
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).contains("結束時間 : " + TODAY + "  12:00"));
        assertNotNull(Payments.booking("BKLD0000000002"));
        assertEquals("11:00", Payments.booking(id).getAsJsonObject("booking_data").get("m_bkl_end_time").getAsString());

        // The extension is paid like any booking: direct payment, points declined, wallet with
        // Billing.paid set.
        main.findViewById(R.id.btnPay).performClick();
        click("直接付款");
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
        main.findViewById(R.id.toggle_Give_up_chance).performClick();
        main.findViewById(R.id.btn_Next).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
        Billing.paid = true;
        main.findViewById(R.id.btn_GooglePay).performClick();
        click("完成");
        // Back on the list, two bookings show: the original and its extension.
        TestSupport.await(() -> rowsShown(main).getAdapter().getItemCount() == 2);
        String extension = Payments.orders().get(0).get("booking_id").getAsString();
        // The only order belongs to the extension rather than the original, and the member's
        // points end at 0.
        assertTrue(!extension.equals(id) && Payments.booking(extension).getAsJsonObject("deposit_data").has("m_dpt_pay_datetime"));
        assertEquals(0, stubs.backend.Account.of("0930000032").get("own_pd_point").getAsInt());
    }

    @Test
    public void job32_extendingIntoAnotherBookingOffersARequest() {
        MainActivity main = member("0930000032");
        Payments.addBooking("0930000032", "PKID0000000001", "1", TODAY + " 10:00", TODAY + " 11:00", "ABC-1234", true);
        // A second booking on the same space from 11:30 leaves only half an hour after the first
        // one's 11:00 end.
        Payments.addBooking("0930000032", "PKID0000000001", "1", TODAY + " 11:30", TODAY + " 12:30", "XYZ-5678", true);
        rows(main, R.id.v_Recycler_list).getChildAt(0).findViewById(R.id.btn_Extension_of_time).performClick();
        // With no points, the first extension step shows 15 due.
        TestSupport.await(() -> shown().contains("應付金額: 15元"));
        click("+");
        // Extending would run into the 11:30 booking, so the dialog offers a space request and
        // disables +.
        TestSupport.await(() -> shown().contains("我要車位請求"));
        assertFalse(find("+").isEnabled());
    }

    @Test
    public void job33_arriveEarlyThenLeave() {
        MainActivity main = member("0930000033");
        // Booked for 23:00 to 23:59 today, so arriving now is before the start.
        String id = Payments.addBooking("0930000033", "PKID0000000001", "1", TODAY + " 23:00", TODAY + " 23:59", "ABC-1234", true);
        // leaving (a reminder push's 我已出場) before arriving is refused
        Robolectric.buildActivity(com.app.uparking.Member.DialogMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.app.uparking.Member.DialogMessageActivity.class).putExtra("Title", "出場提醒").putExtra("Message", "您是否已出場?").putExtra("AutoSignUp", id)).setup();
        // The reminder dialog, started with the booking id as its AutoSignUp extra, answers 我已出場
        // with a failure toast because the member has not arrived.
        click("我已出場");
        TestSupport.await(() -> "出場失敗: 您尚未進場".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Early arrival through the row's button and 提早進場; the stub booking's parking log then
        // gets a start time.
        rows(main, R.id.v_Recycler_list).getChildAt(0).findViewById(R.id.btn_InPlots).performClick();
        click("提早進場");
        TestSupport.await(() -> shown().contains("恭喜您"));
        assertTrue(Payments.booking(id).getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_start_time"));
        click("確定");
        RecyclerView list = main.findViewById(R.id.v_Recycler_list);
        // After arrival the list keeps the one booking and shows its in/out button, which leads to
        // leaving.
        TestSupport.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.btn_In_or_Out).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.btn_In_or_Out).performClick();
        click("我要出場");
        // Leaving shows the rating dialog and empties the list, and the parking log gets an end
        // time.
        TestSupport.await(() -> shown().contains("評價與建議 :") && list.getChildCount() == 0);
        assertTrue(Payments.booking(id).getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_end_time"));
    }

    // ---- helpers ----

    /** The app started and this member logged in. */
    static MainActivity member(String phone) {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, phone);
        return main;
    }

    /** The payment list from the drawer, once one of its lists shows rows. */
    static RecyclerView rows(MainActivity main, int listId) {
        // Each call taps the drawer's payment entry, so it also navigates; callers use it to
        // reopen the list as well as to read it.
        main.findViewById(R.id.nav_payment).performClick();
        // Waits for the fragment and the list view, then for at least one row, so an empty list
        // never satisfies the second wait.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && main.findViewById(listId) != null);
        RecyclerView list = main.findViewById(listId);
        TestSupport.await(() -> list.getChildCount() > 0);
        return list;
    }

    /** The payment list on screen (its tabs built), once its bookings show. */
    static RecyclerView rowsShown(MainActivity main) {
        // Unlike rows(), this taps nothing: it waits for the list already on screen after a dialog
        // closes.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && main.findViewById(R.id.v_Recycler_list) != null
                && ((RecyclerView) main.findViewById(R.id.v_Recycler_list)).getChildCount() > 0);
        return main.findViewById(R.id.v_Recycler_list);
    }

    /** The first booking of the payment list, paid directly: the fee choice page. */
    static void payFirstBooking(MainActivity main) {
        rows(main, R.id.v_Recycler_list).getChildAt(0).findViewById(R.id.btn_Payment).performClick();
        // Waits until the details page enables its pay button before tapping it.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment && main.findViewById(R.id.btnPay).isEnabled());
        main.findViewById(R.id.btnPay).performClick();
        click("直接付款");
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
    }

    /** The NTPC bill of member 0930000030, paid directly: the payment method page. */
    static void payFirstBill(MainActivity main) {
        // The first smart-parking row is the bill; points are declined so Next leads straight to
        // the payment method page.
        rows(main, R.id.v_Recycler_SmartParking).getChildAt(0).findViewById(R.id.btn_Payment).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
        main.findViewById(R.id.toggle_Give_up_chance).performClick();
        main.findViewById(R.id.btn_Next).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
    }

    /**
     * Paying the first booking (a short stay at a gated lot) asks to correct its start: the correction screen, its
     * dialog, the start time picked, OK.
     */
    static void correctStartTo(MainActivity main, int hour, int minute) {
        rows(main, R.id.v_Recycler_list).getChildAt(0).findViewById(R.id.btn_Payment).performClick();
        // Paying a short stay first offers 前往修正, which opens the correction page.
        click("前往修正");
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberEditParkingTimeFragment);
        main.findViewById(R.id.btn_edit).performClick();
        // The dialog shows the current start as a clickable 10:00, so this helper expects a
        // booking starting at 10:00, as both callers add.
        click("10:00");
        // Tapping the time opens a TimePickerDialog, the newest dialog; its time is set directly
        // and confirmed before the correction itself is confirmed.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click("確定");
    }

    /** Every text of the dialogs on screen. */
    static List<String> shown() {
        List<String> out = new ArrayList<>();
        // getShownDialogs also lists dialogs already dismissed, so only those still showing add
        // texts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.addAll(TestSupport.texts(d.getWindow().getDecorView()));
        return out;
    }

    /** The clickable view showing exactly this text in the newest dialog that has one, once there is one. */
    static View find(String text) {
        View[] found = new View[1];
        TestSupport.await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Dialogs are scanned newest first, and the scan stops at the first dialog with a
            // match.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                ArrayList<View> views = new ArrayList<>();
                // findViewsWithText matches case-insensitively and by substring, so the
                // exact-equality and clickable checks below drop labels that merely contain the
                // text.
                if (dialogs.get(i).isShowing()) dialogs.get(i).getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                // Within one dialog a later matching view replaces an earlier one.
                for (View v : views) if (v.isClickable() && ((TextView) v).getText().toString().equals(text)) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(String text) {
        // Waits until a matching view exists, then taps it; every dialog button in these tests is
        // pressed this way.
        find(text).performClick();
    }
}
