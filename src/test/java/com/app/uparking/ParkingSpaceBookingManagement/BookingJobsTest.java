/*
 * Robolectric tests that drive the booking screens through MainActivity against the stub backend,
 * the fake map and the fake location, then check visible texts, dialogs and the records the stubs
 * hold. Each test starts the activity and may log in and store a vehicle. It then waits for the
 * map search to finish with searched and clicks markers and buttons. The helpers at the bottom
 * find markers by title or lot name, and dialog buttons by their text. setUp resets the backend
 * and saves the fake location property, which tearDown writes back.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.Bookings;
import stubs.backend.Lots;
import stubs.gms.FakeLocation;
import stubs.gms.FakeMaps;

/** Jobs 20–25: the main map's search, the place search, the booking window, booking a space, requests to owners, lot status. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Phone number each test logs in with; also the key the stub backend uses to find that
     * member's record, as in Bookings.memberOf(PHONE).
     */
    static final String PHONE = "0912345678";
    /**
     * Value of the fake location property when the test started, kept so tearDown can put it back
     * after job20_roadsideBillingChecksLoginCardAndDistance moves the device.
     */
    private String location;

    @Before
    public void setUp() throws Exception {
        // Resets the stub backend first, so every test sees the same seeded lots, members and
        // bookings.
        TestSupport.backend();
        location = System.getProperty(FakeLocation.PROPERTY);
        // On a phone the system starts the libraries' providers: Picasso's context, Firebase (Crashlytics) set up.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.uparking.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.uparking.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        System.setProperty(FakeLocation.PROPERTY, location);
    }

    @Test
    public void job20_mapShowsNearbyLotsAndRoadsideSpaces() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        BookingMapFragment map = searched(main);
        // At the starting zoom the search finds three lots and no roadside spaces; the roadside
        // ones only appear after zooming out below.
        assertTrue(TestSupport.texts(map.getView()).contains("附近停車場 3 處，路邊車格 0 格"));
        FakeMaps.FakeMap m = FakeMaps.lastMap();
        // Selecting a lot marker turns the pay button into a booking button named after that lot.
        m.clickMarker(plotMarker("信義共享停車場"));
        assertEquals("預約 信義共享停車場", map.btn_Pay.getText().toString());

        // Zoomed out, the search reaches the roadside spaces; a member without a vehicle is asked for one.
        map = zoomOutAndSearch(main, 15);
        FakeMaps.FakeMarker roadside = marker("松智路路邊停車格 R-101");
        m.clickMarker(roadside);
        assertEquals("自助計費 R-101", map.btn_Pay.getText().toString());
        // Logged in but with no vehicle stored, self-billing stops at the plate dialog.
        map.btn_Pay.performClick();
        assertDialog("尚未設定車牌");
    }

    @Test
    public void job20_realtimeModeAddsPublicLots() {
        MainActivity main = TestSupport.start();
        BookingMapFragment map = searched(main);
        map.btn_markerStatus.performClick();
        // Real-time mode loads the public lots later, so the test waits for their marker instead
        // of asserting at once.
        TestSupport.await(() -> FakeMaps.lastMap().markers.stream().anyMatch(k -> "松壽路公有停車場".equals(k.title())));
        assertEquals("剩餘 8，小型車每小時40元", marker("松壽路公有停車場").state.get("Snippet"));
        // Reads the map again through searched, which waits for the search started by the mode
        // switch to finish before the renamed button is checked.
        assertEquals("更新即時狀態", searched(main).btn_Search_Area.getText().toString());
    }

    @Test
    public void job20_roadsideBillingChecksLoginCardAndDistance() {
        MainActivity main = TestSupport.start();
        BookingMapFragment map = zoomOutAndSearch(main, 15);
        FakeMaps.lastMap().clickMarker(marker("松智路路邊停車格 R-101"));
        map.btn_Pay.performClick();
        // The checks fail in a fixed order: login first, then a bound card or third-party payment,
        // then distance; each step below clears one and expects the next.
        assertDialog("尚未登入會員");

        TestSupport.login(main, PHONE);
        vehicle(main, "VEID0000000001", "ABC-1234");
        map = zoomOutAndSearch(main, 15);
        FakeMaps.lastMap().clickMarker(marker("松智路路邊停車格 R-101"));
        map.btn_Pay.performClick();
        assertDialog("需綁定信用卡或綁定第三方支付才可自助計費");

        // Marks the member as bound in the stub only; the app sees it after getServerMemberInfo
        // refreshes the cached member info, which the await polls.
        Bookings.memberOf(PHONE).addProperty("m_tappay_is_bind", 1);
        main.getServerMemberInfo();
        TestSupport.await(() -> UparkingUtil.GetMemberInfo(main).getM_tappay_is_bind() == 1);
        FakeMaps.lastMap().clickMarker(marker("松智路路邊停車格 R-101"));
        map.btn_Pay.performClick();
        assertDialog("您距離車位太遠，建議您開啟WIFI並重新開啟APP增加定位精確度。");

        // At the space (within 200 m) the billing screen opens and estimates the fee
        System.setProperty(FakeLocation.PROPERTY, "25.0367,121.5671");
        // Clicking My Location makes the app read the new fake location; the await holds until the
        // stored device location shows the new latitude, and only then is the marker clicked
        // again.
        map.getView().findViewById(com.app.uparking.R.id.btn_MyLocation).performClick();
        TestSupport.await(() -> UparkingConst.lastDeviceLocation.getLatitude() == 25.0367);
        FakeMaps.lastMap().clickMarker(marker("松智路路邊停車格 R-101"));
        map.btn_Pay.performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment);
        BookingDetailsFragment details = (BookingDetailsFragment) TestSupport.current(main);
        TestSupport.await(() -> TestSupport.texts(details.getView()).contains("路段費率: 空位"));
        assertTrue(TestSupport.texts(details.getView()).contains("R-101"));
        // 自助計費 (job 23): the parking is billed from now on
        details.getView().findViewById(com.app.uparking.R.id.is_agree).performClick();
        details.btnPay.performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment);
        // Index 1 is the new booking; index 0 is the plate-recognition parking already in the
        // stub.
        JsonObject booking = Bookings.bookings().get(1);
        assertEquals("PKID0000000003", booking.get("m_pk_id").getAsString());
        String start = booking.get("m_bkl_start_date").getAsString() + " " + booking.get("m_bkl_start_time").getAsString();
        // The start date and time must lie within 120000 ms, two minutes, of now, which shows
        // billing starts when the button is pressed.
        assertTrue(start, Math.abs(System.currentTimeMillis() - java.sql.Timestamp.valueOf(start).getTime()) < 120000);
        // a self-billing (type 2000): listed in its city's roadside records
        assertEquals("2000", booking.get("m_bkl_book_type").getAsString());
        // Opens the member records and waits until the list view has an adapter, since the city
        // menu item acts on the loaded records.
        main.findViewById(com.app.uparking.R.id.nav_record).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment && TestSupport.current(main).getView() != null && ((android.widget.ExpandableListView)
                TestSupport.current(main).getView().findViewById(com.app.uparking.R.id.expandableListView_Parent_mmrecorder)).getExpandableListAdapter() != null);
        ((androidx.appcompat.widget.Toolbar) main.findViewById(com.app.uparking.R.id.toolbar)).getMenu().performIdentifierAction(com.app.uparking.R.id.taipei, 0);
        TestSupport.await(() -> TestSupport.texts(TestSupport.current(main).getView()).containsAll(List.of("總筆數", "1", "松智路路邊停車格")));
    }

    @Test
    public void job21_searchPlaceMovesMapThere() {
        MainActivity main = TestSupport.start();
        BookingMapFragment map = searched(main);
        // Tapping the search field opens a separate search screen.
        map.getView().findViewById(com.app.uparking.R.id.places_autocomplete).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof com.app.uparking.GoogleSearch.SearchViewFragment);
        View search = TestSupport.current(main).getView();
        ((EditText) search.findViewById(com.app.uparking.R.id.et_SearchParking)).setText("台北車站");
        RecyclerView addresses = search.findViewById(com.app.uparking.R.id.recycler_google_address);
        // Waits for both the adapter's count and the drawn child count to be 1, because the next
        // steps read the lot list and click the first child view.
        TestSupport.await(() -> addresses.getAdapter() != null && addresses.getAdapter().getItemCount() == 1 && addresses.getChildCount() == 1);
        RecyclerView lots = search.findViewById(com.app.uparking.R.id.recycler_s4c_parking_lot);
        // Lots matching the query are listed next to the address results.
        assertTrue(TestSupport.texts(lots).contains("台北車站共享停車場"));
        addresses.getChildAt(0).performClick();
        // Picking the address returns to the same map fragment instance, which runs a new search;
        // searchStep 10 with the search button enabled is how these tests tell a search has
        // finished.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment && map.searchStep == 10 && map.btn_Search_Area.isEnabled());
        assertEquals(new LatLng(25.0478, 121.5170), FakeMaps.lastMap().camera.target);
        assertTrue(TestSupport.texts(map.getView()).contains("台北市中正區北平西路3號"));
        assertTrue(TestSupport.texts(map.getView()).contains("附近停車場 1 處，路邊車格 0 格"));
        // The stub backend logs dashboard entries; the last one carries the chosen address in
        // para2.
        List<JsonObject> dashboard = Bookings.dashboard();
        assertEquals("台北市中正區北平西路3號", dashboard.get(dashboard.size() - 1).get("para2").getAsString());
    }

    @Test
    public void job22_monthlyWindowIsKeptForTheSearch() {
        MainActivity main = TestSupport.start();
        BookingMapFragment map = searched(main);
        map.btn_settings.performClick();
        // Picks the monthly choice in the dialog the settings button opens.
        clickDialog("月租");
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingEditSettingFragment);
        View settings = TestSupport.current(main).getView();
        TextView end = settings.findViewById(com.app.uparking.R.id.txtbookingSettingEndDate);
        String start = ((TextView) settings.findViewById(com.app.uparking.R.id.txtbookingSettingStartDate)).getText().toString();
        // The end date is filled in after the screen opens, so the test waits until it holds a
        // 10-character ISO date that differs from the start.
        TestSupport.await(() -> end.getText().length() == 10 && !end.getText().toString().equals(start));
        java.time.LocalDate first = java.time.LocalDate.parse(start);
        // A monthly window ends the day before the same day one month on: a start on the 15th ends
        // on the 14th of the following month.
        assertEquals(first.plusMonths(1).minusDays(1).toString(), end.getText().toString());
        settings.findViewById(com.app.uparking.R.id.btnSaveSetting).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment);
        // Saving stores the search type and both dates in the activity's settings; the type value
        // stored for the monthly choice is 1002.
        assertEquals("1002", main.settings.getString(UparkingConst.KEY_SERARCH_BOOK_TYPE, ""));
        assertEquals(start, main.settings.getString(UparkingConst.KEY_SERARCH_START_DATE, ""));
        assertEquals(end.getText().toString(), main.settings.getString(UparkingConst.KEY_SERARCH_END_DATE, ""));
        // The settings button then sums up the kept window.
        assertEquals("月租 1個月", map.btn_settings.getText().toString());
    }

    @Test
    public void job23_bookLotAndPayWithParkingPoints() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        vehicle(main, "VEID0000000001", "ABC-1234");
        // Gives the member 1000 parking points in the stub, enough to cover the 600 fee.
        Bookings.memberOf(PHONE).addProperty("own_pd_point", 1000);
        BookingDetailsFragment details = openLotBooking(main);
        TestSupport.await(() -> details.btnPay.isEnabled());
        // today 00:00 to tomorrow 23:59:59 at 30 an hour, at most 300 a day
        assertTrue(TestSupport.texts(details.getView()).contains("停車費用 : 600元"));
        details.btnPay.performClick();
        clickDialog("直接付款");
        TestSupport.await(() -> TestSupport.current(main) instanceof com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment);
        JsonObject booking = Bookings.bookings().get(1);
        assertEquals("PKID0000000001", booking.get("m_pk_id").getAsString());
        assertEquals("1", booking.get("m_bkl_is_paid").getAsString());
        // 1000 points minus the 600 fee leaves 400.
        assertEquals(400, Bookings.memberOf(PHONE).get("own_pd_point").getAsInt());
        // the payment list (GetBookingPayLogByMemberID_v5) lists the booking, paid, at its total
        RecyclerView list = main.findViewById(com.app.uparking.R.id.v_Recycler_list);
        TestSupport.await(() -> list.getChildCount() == 1);
        // Today 00:00 to tomorrow 23:59:59 is 47 h 59 min 59 s, shown cut to whole minutes.
        assertTrue(TestSupport.texts(list).containsAll(List.of("信義共享停車場", "NT 600", "47小時59分")));
        JsonObject row = stubs.backend.Payments.booking(booking.get("m_bkl_id").getAsString());
        // The stub's payment row for this booking carries a pay time once the deposit is paid.
        assertTrue(row.getAsJsonObject("deposit_data").has("m_dpt_pay_datetime"));
        TestSupport.await(() -> ((TextView) main.findViewById(com.app.uparking.R.id.tv_parking_point)).getText().toString().equals("停車點數 : 400"));
        // booked ahead: the member reports arrival before leaving is offered
        assertEquals(View.GONE, list.getChildAt(0).findViewById(com.app.uparking.R.id.btn_In_or_Out).getVisibility());
        list.getChildAt(0).findViewById(com.app.uparking.R.id.btn_InPlots).performClick();
        clickDialog("提早進場");
        // Reporting early entry reloads the list; the same single row then shows the in/out
        // button.
        TestSupport.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(com.app.uparking.R.id.btn_In_or_Out).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(com.app.uparking.R.id.btn_In_or_Out).performClick();
        clickDialog("我要出場");
        // Leaving removes the booking from the list, and the stub's parking log gets an end time.
        TestSupport.await(() -> list.getChildCount() == 0);
        row = stubs.backend.Payments.booking(booking.get("m_bkl_id").getAsString());
        assertTrue(row.getAsJsonObject("booking_data").getAsJsonObject("parking_log").has("m_pl_end_time"));
    }

    @Test
    public void job23_withoutEnoughPointsTheFeeGoesToPayment() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        vehicle(main, "VEID0000000001", "ABC-1234");
        BookingDetailsFragment details = openLotBooking(main);
        TestSupport.await(() -> details.btnPay.isEnabled());
        details.btnPay.performClick();
        clickDialog("直接付款");
        // With no points the booking is still created, and the app moves on to choosing how to pay
        // the fee.
        TestSupport.await(() -> TestSupport.current(main) instanceof ParkingFeeChooseFragment);
        assertEquals(2, Bookings.bookings().size()); // the plate-recognition parking and this one booking
        // The stored estimate is the same 600 as in the points test.
        assertEquals("600", Bookings.bookings().get(1).get("m_bkl_estimate_point").getAsString());
        // left unpaid by its back arrow: the payment list with its tabs, the booking there to pay
        main.findViewById(com.app.uparking.R.id.image_back).performClick();
        // Waits for the list view to exist, for TestSupport.answered and for the lot name to show
        // in the list before the tab title is checked.
        TestSupport.await(() -> main.findViewById(com.app.uparking.R.id.v_Recycler_list) != null && TestSupport.answered()
                && TestSupport.texts(main.findViewById(com.app.uparking.R.id.v_Recycler_list)).contains("信義共享停車場"));
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).contains("繳費/進出控制"));
    }

    @Test
    public void job23_bookingWithoutVehicleIsRefused() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        BookingDetailsFragment details = openLotBooking(main);
        TestSupport.await(() -> details.btnPay.isEnabled());
        details.btnPay.performClick();
        clickDialog("直接付款");
        // Without a stored vehicle the booking is refused by dialog.
        TestSupport.await(() -> TestSupport.dialogTexts().contains("請先選擇車輛"));
        // Only the seeded parking remains, so no new booking reached the stub.
        assertEquals(1, Bookings.bookings().size());
    }

    @Test
    public void job24_requestOwnersOfAFullLot() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        vehicle(main, "VEID0000000001", "ABC-1234");
        BookingMapFragment map = searched(main);
        // the user moves the map to Taipei Main Station and searches there
        FakeMaps.lastMap().camera = new CameraPosition(new LatLng(25.0478, 121.5170), 16, 0, 0);
        map.btn_Search_Area.performClick();
        // Waits for that second search before looking for the station lot's marker.
        map = searched(main);
        FakeMaps.lastMap().clickMarker(plotMarker("台北車站共享停車場"));
        // For this lot the button opens the request screen, not the booking details.
        map.btn_Pay.performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PushParkingSpaceBookingFragment);
        View push = TestSupport.current(main).getView();
        assertTrue(TestSupport.texts(push).contains("可請求車位數量 : 1 個"));
        // One click on the increment button before the request is sent.
        push.findViewById(com.app.uparking.R.id.btn_increments).performClick();
        push.findViewById(com.app.uparking.R.id.btn_reqestpush).performClick();
        TestSupport.await(() -> push.findViewById(com.app.uparking.R.id.countdownViewLayout).getVisibility() == View.VISIBLE);
        JsonObject request = Bookings.requests().get(0);
        // The request names the lot's space ids as a JSON array, the points offered and the stored
        // vehicle id.
        assertEquals("[\"PKID0000000006\"]", request.get("m_pk_id_array").toString());
        assertEquals("15", request.get("m_br_price_points").getAsString());
        assertEquals("VEID0000000001", request.get("m_ve_id").getAsString());
    }

    @Test
    public void job25_lotStatusListsParkedAndMonthlySpaces() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        searched(main);
        FakeMaps.FakeMarker lot = plotMarker("信義快速停車場");
        FakeMaps.lastMap().clickMarker(lot);
        // The info window, not the marker itself, opens the lot status screen.
        FakeMaps.lastMap().clickInfoWindow(lot);
        TestSupport.await(() -> TestSupport.current(main) instanceof ReportStatusFragment);
        View status = TestSupport.current(main).getView();
        // Status rows load later; the monthly space's number showing up signals they are in.
        TestSupport.await(() -> TestSupport.texts(status).contains("MON-0001"));
        List<String> texts = TestSupport.texts(status);
        assertTrue(texts.contains("應為空位"));
        assertTrue(texts.contains("信義快速停車場"));
    }

    @Test
    public void job25_lotWithNoStatusRowsSortsItsEmptyList() {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, PHONE);
        searched(main);
        // The lot's spaces are gone by the time its status is read.
        Lots.lot("信義快速停車場").add("pkspaces", new JsonArray());
        FakeMaps.FakeMarker lot = plotMarker("信義快速停車場");
        FakeMaps.lastMap().clickMarker(lot);
        FakeMaps.lastMap().clickInfoWindow(lot);
        TestSupport.await(() -> TestSupport.current(main) instanceof ReportStatusFragment);
        View status = TestSupport.current(main).getView();
        TestSupport.await(() -> status.findViewById(com.app.uparking.R.id.tv_NoInformation).getVisibility() == View.VISIBLE);
        // Sorting by space number on the empty list must leave it empty without failing.
        status.findViewById(com.app.uparking.R.id.linear_sortBasedParkingNumber).performClick();
        assertEquals(0, ((RecyclerView) status.findViewById(com.app.uparking.R.id.v_Recycler_list)).getAdapter().getItemCount());
    }

    // ---- the way there ----

    /** The map after its search has finished. */
    static BookingMapFragment searched(MainActivity main) {
        // Polls until the current fragment is the map, its searchStep is 10 and the search button
        // is enabled; callers call it again after any action that restarts the search, so they
        // never read markers from a search still running.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment
                && ((BookingMapFragment) TestSupport.current(main)).searchStep == 10 && ((BookingMapFragment) TestSupport.current(main)).btn_Search_Area.isEnabled());
        return (BookingMapFragment) TestSupport.current(main);
    }

    /** The user zooms the map to zoom and searches the area again. */
    static BookingMapFragment zoomOutAndSearch(MainActivity main, float zoom) {
        // Waits for any running search first, so the camera read next belongs to the settled map.
        BookingMapFragment map = searched(main);
        FakeMaps.FakeMap m = FakeMaps.lastMap();
        // Keeps the centre and changes only the zoom, with tilt and bearing 0; zoom 15 is the
        // value these tests use to reach the roadside spaces.
        m.camera = new CameraPosition(m.camera.target, zoom, 0, 0);
        map.btn_Search_Area.performClick();
        return searched(main);
    }

    /**
     * Selects the 信義共享停車場 lot on the finished map and returns the booking details screen once its
     * view exists, since callers read views from it at once.
     */
    static BookingDetailsFragment openLotBooking(MainActivity main) {
        BookingMapFragment map = searched(main);
        FakeMaps.lastMap().clickMarker(plotMarker("信義共享停車場"));
        map.btn_Pay.performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment && TestSupport.current(main).getView() != null);
        return (BookingDetailsFragment) TestSupport.current(main);
    }

    static FakeMaps.FakeMarker marker(String title) {
        // Returns the first marker whose title matches exactly; a missing one fails the test with
        // the title in the message.
        for (FakeMaps.FakeMarker k : FakeMaps.lastMap().markers) if (title.equals(k.title())) return k;
        throw new AssertionError("no marker " + title);
    }

    static FakeMaps.FakeMarker plotMarker(String name) {
        // Matches lot markers by the lot name in their MarkerTag and skips markers without that
        // tag, so lots are found by their data and not by the marker title.
        for (FakeMaps.FakeMarker k : FakeMaps.lastMap().markers)
            if (k.tag() instanceof BookingMapFragment.MarkerTag && ((BookingMapFragment.MarkerTag) k.tag()).plotsData.getM_plots_name().equals(name)) return k;
        throw new AssertionError("no lot marker " + name);
    }

    /** The member's current vehicle, as the vehicle list (job 19) stores it. */
    public static void vehicle(MainActivity main, String id, String plate) {
        // Needs a logged-in member, since the key ends with the member id; the JSON is encrypted
        // with the app's EncryptAES before saving, and commit writes it at once so the next screen
        // reads it.
        main.settings.edit().putString("KEY_VES_DATA_" + UparkingUtil.GetMemberInfo(main).getMember_id(),
                UparkingUtil.EncryptAES(main, "{\"m_ve_id\":\"" + id + "\",\"m_ve_plate_no\":\"" + plate + "\"}")).commit();
    }

    public static void assertDialog(String text) {
        // The failure message lists every dialog text shown, to see what appeared instead.
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().contains(text));
    }

    /** Clicks the button of the dialog shown last that reads text. */
    public static void clickDialog(String text) {
        // Searches only the latest dialog's view tree, so a button with the same text in an
        // earlier dialog is never clicked.
        View button = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // The condition always holds, so await returns after its first pass and the click is
        // followed by that pass before the test goes on.
        TestSupport.await(() -> true);
    }

    static View withText(View view, String text) {
        // An invisible view ends the search down that branch, children included, so hidden buttons
        // are never returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // Depth-first in child order; the first match wins, and null means no visible TextView has
        // exactly this text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
