/*
 * Robolectric tests that drive MainActivity, DialogMessageActivity and MyFirebaseMessagingService
 * against the test backend for three features: the news pager shown at start, push messages, and
 * the app-rating prompt. Each test first seeds news items or bookings through the stubs.backend
 * classes, then clicks views and polls with TestSupport.await until the expected fragment, dialog
 * text or toast appears. Finally it checks what the backend recorded or what SharedPreferences
 * holds. Push tests pass the content intent saved in a posted notification, or a hand-built
 * intent, to DialogMessageActivity. They then take the MainActivity intent it starts and build
 * that activity from it.
 */
package com.app.uparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.app.uparking.AuthorizedStore.PromotionDetailsFragment;
import com.app.uparking.Member.DialogMessageActivity;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.NewsRecycler.NewsFragment;
import com.app.uparking.NewsRecycler.ScreenSlideNewsPagerFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.Extras;
import stubs.backend.Payments;
import stubs.backend.Records;

/** Jobs 2 (news at start), 3 (push messages) and 4 (rating; the store review is in AuthorizedStore.StoreReviewTest). */
@RunWith(RobolectricTestRunner.class)
public class NewsPushRateTest {
    /**
     * The application context, shared by every test for system services and resource strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Today's date as yyyy-MM-dd, the form in which the news screens store KEY_DATE and in which
     * booking requests send start_date and end_date.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Runs before every test, so each test works on the backend TestSupport.backend prepares
     * before it seeds news or bookings of its own.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    /**
     * Appends one news item to the seed's extras.news array, so it must run before the activity
     * that loads the news starts. In these tests promo "6" with an mAsadId brings the store-offer
     * button, "4" the e-crown link, "2" the vehicle link and "5" the save button. point is the
     * number of parking points that saving earns.
     */
    private static void news(String id, String title, String promo, String point, String asadId) {
        JsonObject n = new JsonObject();
        n.addProperty("nsId", id);
        n.addProperty("nsTitle", title);
        // The description is the title followed by a fixed suffix, so tests can look items up by
        // title alone.
        n.addProperty("nsDescription", title + "，詳情請見活動頁");
        n.addProperty("image", "");
        n.addProperty("url", "");
        n.addProperty("promo", promo);
        n.addProperty("point", point);
        n.addProperty("mAsadId", asadId);
        Backend.seed.getAsJsonObject("extras").getAsJsonArray("news").add(n);
    }

    /** Every text of the dialogs shown so far. */
    private static List<String> shownDialogTexts() {
        List<String> out = new ArrayList<>();
        // ShadowDialog keeps every dialog shown during the test, including dismissed ones, so this
        // also collects texts of dialogs that DialogMessageActivity showed before finishing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.addAll(TestSupport.texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }

    private static Intent nextStarted() {
        // A one-element array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so each call yields
        // the next activity started after the previous one.
        TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The pager screen's own view of id (each news page holds views of the same ids). */
    private static View pagerView(MainActivity main, int id) {
        // Only the direct children of the current fragment's root are searched: a findViewById on
        // the root could return the same id from another news page.
        ViewGroup root = (ViewGroup) TestSupport.current(main).getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
        // Fails the test when the pager's root holds no direct child with that id.
        throw new AssertionError("no view " + id);
    }

    private static void idle(int steps) {
        // A counter array, because the lambda must change it between polls.
        int[] n = {0};
        // The condition turns true on the steps-th poll, so await checks exactly that many times
        // before returning; idle(20) polls 20 times whatever state the app is in.
        TestSupport.await(() -> ++n[0] >= steps);
    }

    @Test
    public void job2_newsAtStartSavesProductAndClosesForToday() {
        // The first item earns 5 points when saved; the second has no points and no store ad.
        news("NSID0000000001", "新停車場開幕", "6", "5", "ASAD0000000001");
        news("NSID0000000002", "綁定信用卡送點數", "5", "0", "");
        // Signing in on one activity and then starting a fresh one shows the news pager to a
        // member at start.
        TestSupport.login(TestSupport.start(), "0912345678");
        MainActivity main = TestSupport.start();
        TestSupport.await(() -> TestSupport.current(main) instanceof ScreenSlideNewsPagerFragment
                && TestSupport.texts(TestSupport.current(main).getView()).contains("新停車場開幕"));
        View latestNews = pagerView(main, R.id.linear_latestNews);
        assertTrue(TestSupport.texts(latestNews).contains("按保存可獲得停車點數5點"));

        latestNews.findViewById(R.id.btn_SaveProduct).performClick();
        TestSupport.await(() -> TestSupport.texts(latestNews).contains("已保存"));
        // Saving stores a "reserved" record keyed by member id and news id.
        assertTrue(Extras.kept("reserved", main.memberInfo.getMember_id() + "/NSID0000000001") != null);

        pagerView(main, R.id.img_btnClose).performClick();
        Dialog close = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.dialogTexts().contains("關閉最新消息"));
        ((CheckBox) close.findViewById(R.id.ch_1)).setChecked(true);
        close.findViewById(R.id.btn_push_evaluation).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment
                && ((android.widget.TextView) main.findViewById(R.id.tv_parking_point)).getText().toString().equals("停車點數 : 5"));
        // With KEY_DATE equal to today, the next start skips the news.
        assertEquals(today, main.getSharedPreferences("KEY_DATE", Context.MODE_PRIVATE).getString("KEY_DATE", ""));
    }

    @Test
    public void job2_guestSavingNewsIsAskedToLogIn() {
        news("NSID0000000001", "新停車場開幕", "6", "5", "ASAD0000000001");
        MainActivity main = TestSupport.start();
        TestSupport.await(() -> TestSupport.current(main) instanceof ScreenSlideNewsPagerFragment);
        pagerView(main, R.id.linear_latestNews).findViewById(R.id.btn_SaveProduct).performClick();
        // A guest has no member, so saving shows the sign-in prompt instead of saving.
        assertTrue(TestSupport.dialogTexts().contains("尚未登入/註冊會員"));
    }

    @Test
    public void job2_drawerNewsListDontRemindSkipsNewsAtNextStart() {
        news("NSID0000000002", "綁定信用卡送點數", "5", "0", "");
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        main.findViewById(R.id.nav_news).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof NewsFragment
                && TestSupport.texts(TestSupport.current(main).getView()).contains("綁定信用卡送點數"));
        // btn_NotReminded on the drawer's news list also writes today's date and returns to the
        // map.
        main.findViewById(R.id.btn_NotReminded).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment);
        assertEquals(today, main.getSharedPreferences("KEY_DATE", Context.MODE_PRIVATE).getString("KEY_DATE", ""));

        MainActivity next = TestSupport.start();
        // Polls 20 times so that the news pager, had it been opened, would be the current fragment
        // by the check below.
        idle(20);
        assertTrue(TestSupport.current(next) instanceof BookingMapFragment);
    }

    @Test
    public void job2_storeAdNewsOpensTheOffer() {
        // FirebaseApp is initialised here only, before the store-ad flow opens
        // PromotionDetailsFragment.
        FirebaseApp.initializeApp(app);
        news("NSID0000000001", "美式咖啡兩杯優惠", "6", "5", "ASAD0000000001");
        TestSupport.login(TestSupport.start(), "0912345678");
        MainActivity main = TestSupport.start();
        TestSupport.await(() -> TestSupport.current(main) instanceof ScreenSlideNewsPagerFragment);
        // btn_Fastorder belongs to the item whose mAsadId names a store ad.
        pagerView(main, R.id.btn_Fastorder).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PromotionDetailsFragment && TestSupport.current(main).getView() != null
                && TestSupport.texts(TestSupport.current(main).getView()).contains("美式咖啡兩杯優惠"));
    }

    @Test
    public void job2_takeProfitPromoJoinsEcrown() {
        news("NSID0000000003", "停車收益轉e皇冠", "4", "0", "");
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        MainActivity next = TestSupport.start();
        TestSupport.await(() -> TestSupport.current(next) instanceof ScreenSlideNewsPagerFragment && next.findViewById(R.id.btn_click_link) != null);
        next.findViewById(R.id.btn_click_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_turn_point).performClick();
        // Joining e-crown stores an "ecrown" record for the member and leaves
        // UparkingConst.isAutoInstead empty.
        TestSupport.await(() -> Extras.kept("ecrown", next.memberInfo.getMember_id()) != null && UparkingConst.isAutoInstead.equals(""));
    }

    @Test
    public void job2_vehiclePromoOpensTheVehicleList() {
        news("NSID0000000004", "登記車輛送點數", "2", "0", "");
        TestSupport.login(TestSupport.start(), "0912345678");
        MainActivity main = TestSupport.start();
        TestSupport.await(() -> TestSupport.current(main) instanceof ScreenSlideNewsPagerFragment && main.findViewById(R.id.btn_click_link) != null);
        main.findViewById(R.id.btn_click_link).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberVehicleListFragment);
        // The vehicle link sets the shared UparkingConst.isAutoInstead to "1" on the way to the
        // vehicle list.
        assertEquals("1", UparkingConst.isAutoInstead);
    }

    @Test
    public void job2_recordsMenuNewsClosesBackToRecords() {
        news("NSID0000000002", "綁定信用卡送點數", "5", "0", "");
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        main.findViewById(R.id.nav_record).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment);
        shadowOf(main).clickMenuItem(R.id.menu_news);
        TestSupport.await(() -> TestSupport.current(main) instanceof ScreenSlideNewsPagerFragment);
        pagerView(main, R.id.img_btnClose).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment);
        assertEquals("", main.getSharedPreferences("KEY_DATE", Context.MODE_PRIVATE).getString("KEY_DATE", ""));
    }

    @Test
    public void job3_bookingConfirmedPushOpensPaymentList() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        // setupService creates the service so onMessageReceived can be called directly with a
        // built RemoteMessage.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("uparking@fcm.googleapis.com")
                .addData("Title", "預約已確認").addData("Message", "車位主已接受您的預約，請前往付款")
                .addData("BookingRequestConfirm", "BKLD0000000007").build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the numeric part of the booking id: BKLD0000000007 is posted as
        // notification 7.
        Notification notification = shadowOf(nm).getNotification(7);
        assertEquals("預約已確認", shadowOf(notification).getContentTitle().toString());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // Building DialogMessageActivity with the tapped intent shows the message and starts
        // MainActivity, then finishes itself.
        Activity dialogActivity = Robolectric.buildActivity(DialogMessageActivity.class, tapped).setup().get();
        Intent toMain = nextStarted();
        assertTrue(dialogActivity.isFinishing());

        // MainActivity built from the intent DialogMessageActivity started opens the payment list
        // and shows the push's title and message in a dialog.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TestSupport.await(() -> TestSupport.current(opened) instanceof PaymentListFragment);
        assertTrue(shownDialogTexts().containsAll(List.of("預約已確認", "車位主已接受您的預約，請前往付款")));
    }

    @Test
    public void job3_driversRequestPushIsConfirmedByTheOwner() throws Exception {
        // a driver's phone (straight to the stand-in) asks the owners of B2-02 to accept 20 a half hour, 10:00 to 12:00
        JsonObject login = post("main_api/Login_v2.php", "{\"cellphone\":\"0912345678\"}");
        // Signing in by API takes two calls: Login_v2 returns a login_key, which is sent back with
        // the SMS code the backend generated for that phone to get a token.
        String token = post("main_api/LoginValidationCode.php", "{\"login_key\":\"" + login.get("login_key").getAsString()
                + "\",\"validation_code\":\"" + Backend.smsCode("0912345678") + "\"}").get("token").getAsString();
        // The driver asks the owners of space PKID0000000002 to accept 20 points per half hour
        // from 10:00 to 12:00; the reply carries the request's m_br_id.
        String brId = post("main_api/BookingRequestPush.php", "{\"token\":\"" + token + "\",\"m_pk_id_array\":[\"PKID0000000002\"],\"start_date\":\""
                + today + "\",\"start_time\":\"10:00\",\"end_date\":\"" + today + "\",\"end_time\":\"12:00\",\"m_br_price_points\":\"20\"}").get("m_br_id").getAsString();

        // The owner signs in on the app, so the push below is handled for the owner's account.
        TestSupport.login(TestSupport.start(), "0933123456");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("uparking@fcm.googleapis.com").addData("Title", "預約請求")
                .addData("Message", "有車主請求預約您的車位").addData("BookingRequestPush", "{\"m_br_id\":\"" + brId + "\"}").build());
        // As in the confirmed-booking push, the notification id is the request id with its first
        // four characters dropped and parsed as an int.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(brId.substring(4)));
        Robolectric.buildActivity(DialogMessageActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // Opening the tapped notification accepts the request; the backend then writes the new
        // booking's m_bkl_id into the request.
        TestSupport.await(() -> stubs.backend.Bookings.requests().get(0).has("m_bkl_id"));
        JsonObject booking = stubs.backend.Payments.booking(stubs.backend.Bookings.requests().get(0).get("m_bkl_id").getAsString());
        assertEquals("PKID0000000002", booking.getAsJsonObject("booking_data").get("m_pk_id").getAsString());
        // Two hours make four half hours at 20 points each: 4 × 20 = 80 points estimated.
        assertEquals("80", booking.getAsJsonObject("booking_data").get("m_bkl_estimate_total_point").getAsString());
        idle(10);
        // After ten more polls, the last toast must not be the connection-status message, meaning
        // no request failed.
        assertTrue(!app.getString(R.string.connectionStatus).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JsonObject post(String path, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST; the port comes from the
        // uparking.backend.port system property and every path sits under /api/.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + System.getProperty("uparking.backend.port") + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            // The whole response is read as UTF-8 and must be a single JSON object, or the parse
            // throws.
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    @Test
    public void job3_renewPushOpensPaymentListWithBooking() {
        TestSupport.login(TestSupport.start(), "0912345678");
        // PushType "100" with a BookingID is the renewal push; its dialog offers 續費延時.
        Intent push = new Intent(app, DialogMessageActivity.class).putExtra("Title", "停車即將到期")
                .putExtra("Message", "是否續費延時?").putExtra("PushType", "100").putExtra("BookingID", "BKLD0000000009");
        Robolectric.buildActivity(DialogMessageActivity.class, push).setup();
        assertTrue(TestSupport.dialogTexts().contains("續費延時"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent toMain = nextStarted();
        // DialogMessageActivity passes the booking id on to MainActivity under the same extra
        // name.
        assertEquals("BKLD0000000009", toMain.getStringExtra("BookingID"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TestSupport.await(() -> TestSupport.current(opened) instanceof PaymentListFragment);
    }

    @Test
    public void job3_trayPushThroughSplashOpensPaymentList() {
        TestSupport.login(TestSupport.start(), "0912345678");
        // An AutoSignUp extra given straight to MainActivity, as the splash screen passes it from
        // a tray push, opens the payment list.
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("AutoSignUp", "BKLD0000000003");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        TestSupport.await(() -> TestSupport.current(opened) instanceof PaymentListFragment);
    }

    @Test
    public void job3_leftPushEndsTheBooking() {
        exitPushEndsTheBooking("AutoSignUp");
    }

    @Test
    public void job3_carGonePushEndsTheBooking() {
        exitPushEndsTheBooking("AutoDetectCarDisappear");
    }

    /** A push that the car has left, carrying the booking's id under extra; 我已出場 ends the parking. */
    private void exitPushEndsTheBooking(String extra) {
        TestSupport.login(TestSupport.start(), "0912345678");
        // A booking of the member's space PKID0000000001 in progress; Records.booking then reaches
        // its parking log.
        String id = Payments.addBooking("0912345678", "PKID0000000001", "1", "2030-01-02 10:00", "2030-01-02 12:00", "ABC-1234", true);
        JsonObject parked = Records.booking(id).getAsJsonObject("booking_data").getAsJsonObject("parking_log");
        // The log gets a start time, so the booking counts as parked when the exit is reported.
        parked.addProperty("m_pl_start_time", "2030-01-02 10:00");
        Intent push = new Intent(app, DialogMessageActivity.class).putExtra("Title", "您的車輛已離開車位").putExtra("Message", "請回報出場").putExtra(extra, id);
        Robolectric.buildActivity(DialogMessageActivity.class, push).setup();
        assertTrue(TestSupport.dialogTexts().contains("我已出場"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> "出場成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reporting the exit writes m_pl_end_time into the same log object, which the test holds.
        assertTrue(parked.has("m_pl_end_time"));
    }

    @Test
    public void job3_noMoreRemindersIsReported() {
        TestSupport.login(TestSupport.start(), "0912345678");
        // Built with no intent, so the test calls autoSignUpExecute itself instead of through a
        // push.
        DialogMessageActivity activity = Robolectric.buildActivity(DialogMessageActivity.class).setup().get();
        activity.autoSignUpExecute("BKLD0000000003");
        TestSupport.await(activity::isFinishing);
        assertEquals("回報成功，本次加簽不再提醒", ShadowToast.getTextOfLatestToast());
        // The backend records sendpush "0" for the booking, turning reminders off.
        assertEquals("0", Extras.kept("sendpush", "BKLD0000000003"));
    }

    @Test
    public void job4_rateAppOncePerVersionAndMember() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        // The booking id passed in does not take part in the check below; only the version and
        // member decide whether the prompt shows.
        main.appRate("BKLD0000000001");
        assertTrue(TestSupport.dialogTexts().contains("喜歡易停網嗎?"));
        // Clears activities started so far, so nextStarted returns the review intent launched by
        // the tap and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The Play Store's review dialog: the member leaves it.
        ((ResultReceiver) nextStarted().getParcelableExtra("result_receiver")).send(0, null);
        TestSupport.await(() -> "謝謝您的支持與鼓勵。".equals(ShadowToast.getTextOfLatestToast()));
        // The current version code is stored under a key that ends in the member id, so each
        // member is asked once per version.
        assertEquals(BuildConfig.VERSION_CODE, main.settings.getInt("KEY_APRT_VERSION_CODE_" + main.memberInfo.getMember_id(), 0));

        Dialog before = ShadowDialog.getLatestDialog();
        main.appRate("BKLD0000000002");
        // The second call shows no new dialog because the stored version equals the current one.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
