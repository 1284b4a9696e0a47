/*
 * Drives the car app session through CarHost the way a driver would, checking each screen it
 * reaches. Each test sets up the phone side first, with CarHost.phone, denied permissions or a
 * simulated location, and only then builds a host. It reads the shown template as lines (the
 * template type with its title, then one line per row or text, with actions in brackets) and
 * clicks items by their titles. Navigation is checked through the intents the car context was
 * asked to start, and parking through the last booking the backend recorded.
 */
package com.app.uparking.AndroidAuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.car.app.CarContext;

import com.app.uparking.AndroidAuto.GovParkingLots.GovParkingsDetailsScreen;
import com.app.uparking.AndroidAuto.ScreenManager.MemberInfoScreen;
import com.app.uparking.AndroidAuto.ScreenManager.RequestPermissionScreen;
import com.app.uparking.AndroidAuto.ScreenManager.SpecialParkingLotApproachScreen;
import com.app.uparking.AndroidAuto.ScreenManager.VehicleScreen;
import com.app.uparking.TestSupport;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Bookings;

/** Job 5: finding parking from the car — MyCarAppService's session in the car app testing host (CarHost). */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    /**
     * The application Robolectric builds for each test; its shadow grants or denies permissions
     * and hands out the LocationManager that at() feeds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Sets up the backend before any host is built, since the session reads lots, vehicles and
        // bookings through it.
        TestSupport.backend();
    }

    @Test
    public void job5_lotsNearTheCarThenALotsDetails() {
        CarHost.phone(true);
        CarHost host = new CarHost().shown();
        // The partner lots within 2 km of the location of the setting (Taipei 101), nearest first.
        assertEquals(Arrays.asList("PlaceListMapTemplate: 泊車通特約停車場",
                "信義快速停車場 | 每小時40元 | 空位數 : 3/3",
                "松高車辨停車場 | 每小時30元 | 空位數 : 1/2",
                "世貿閘門停車場 | 每小時50元 | 空位數 : 2/2",
                "市府轉運站特約停車場 | 每小時50點 | 空位數 : 1/1"), host.lines());

        // No vehicle chosen in the car yet: the member's vehicles first.
        host.click("世貿閘門停車場");
        // Picking a lot with no vehicle chosen pushes VehicleScreen first; the details pane comes
        // only after a plate is clicked, and host.shown() is called again before the new screen is
        // read.
        assertTrue(host.top() instanceof VehicleScreen);
        host.shown();
        assertEquals(Arrays.asList("ListTemplate: 選擇車輛", "ABC-1234"), host.lines());
        host.click("ABC-1234");
        assertEquals(Arrays.asList("PaneTemplate: 停車場資訊",
                "世貿閘門停車場 | 每小時50元 | 空位數/總車位數 : 2 / 2",
                "07:00~23:00 | 選擇車位後開始計時",
                "[導航]", "[選擇]"), host.lines());

        host.click("導航");
        // 導航 asks the car to start an app: the first recorded intent carries ACTION_NAVIGATE and a
        // geo URI at 0,0 whose query is the lot's address, URI-encoded.
        Intent navigate = host.car.getStartCarAppIntents().get(0);
        assertEquals(CarContext.ACTION_NAVIGATE, navigate.getAction());
        assertEquals("geo:0,0?q=" + Uri.encode("台北市信義區信義路五段5號"), navigate.getData().toString());
    }

    @Test
    public void job5_gatedLotPickASpaceAndEnter() {
        CarHost.phone(true);
        CarHost host = new CarHost().shown();
        host.click("世貿閘門停車場");
        host.shown().click("ABC-1234");
        host.click("選擇");
        // 選擇 loads the spaces asynchronously, so the test waits for the space list screen instead
        // of asserting at once.
        TestSupport.await(() -> host.top() instanceof SpecialParkingSpaceListScreen);
        assertEquals(Arrays.asList("ListTemplate: 選擇車位格號", "1號", "2號"), host.lines());

        host.click("2號");
        assertTrue(host.top() instanceof SpecialParkingLotApproachScreen);
        assertEquals(Arrays.asList("MessageTemplate: 進場", "車號 : ABC-1234\n請確認已停入所選車位後開始計時", "[開始計時]"), host.lines());
        host.click("開始計時");
        TestSupport.await(() -> host.lines().get(0).equals("MessageTemplate: 操作成功"));
        assertEquals("車號 : ABC-1234 已開始計時", host.lines().get(1));
        // The last booking recorded is the one just made; its lot id and plate tie it to 世貿閘門停車場
        // and ABC-1234.
        JsonObject parking = Bookings.bookings().get(Bookings.bookings().size() - 1);
        assertEquals("PKID0000000202", parking.get("m_pk_id").getAsString());
        assertEquals("ABC-1234", parking.get("plate").getAsString());

        // Back on the list, the space is taken.
        host.click("確定");
        // Taking space 2 drops the free count of this lot from 2/2 to 1/2 once the list reloads.
        TestSupport.await(() -> host.lines().contains("世貿閘門停車場 | 每小時50元 | 空位數 : 1/2"));
    }

    @Test
    public void job5_noPartnerLotNearbyListsPublicLots() {
        CarHost.phone(false);
        // at() moves the device to a point with no partner lot near it, so the session lists
        // public lots instead.
        at(25.0441, 121.5292);
        CarHost host = new CarHost().shown();
        assertEquals(Arrays.asList("PlaceListMapTemplate: 公有停車場", "華山公有停車場 | 空位數 : 45"), host.lines());
        host.click("華山公有停車場");
        assertTrue(host.top() instanceof GovParkingsDetailsScreen);
        assertEquals(Arrays.asList("PaneTemplate: 停車場資訊",
                "華山公有停車場 | 小型車每小時30元 | 剩餘車位數 : 45",
                "00:00~24:00 | 平面停車場，小型車 200 格",
                "[導航]"), host.lines());
        host.click("導航");
        assertEquals("geo:0,0?q=" + Uri.encode("台北市中正區八德路一段1號"), host.car.getStartCarAppIntents().get(0).getData().toString());
    }

    @Test
    public void job5_withoutLocationPermissionAsksOnThePhone() {
        CarHost.phone(false);
        // Both location permissions are denied before the host is built, so the session opens on
        // RequestPermissionScreen instead of the lot list.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CarHost host = new CarHost();
        assertTrue(host.top() instanceof RequestPermissionScreen);
        assertEquals(Arrays.asList("MessageTemplate: 需要定位權限", "請在手機上允許泊車通使用定位權限，以查詢附近停車場", "[授權]"), host.lines());

        host.click("授權");
        List<String> asked = host.car.getLastPermissionRequestInfo().getPermissionsRequested();
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Answers the request with nothing granted and every asked permission refused: a toast
        // shows and the permission screen stays on top.
        host.car.getLastPermissionRequestInfo().getListener().onRequestPermissionsResult(Collections.emptyList(), asked);
        assertEquals(Collections.singletonList("未取得定位權限"), host.toasts());
        assertTrue(host.top() instanceof RequestPermissionScreen);

        // Allowed on the phone: the list that waited below shows the lots.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow grant comes first, then the listener hears that ACCESS_FINE_LOCATION was
        // granted, and the lot list waiting under the permission screen takes its place.
        host.car.getLastPermissionRequestInfo().getListener().onRequestPermissionsResult(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Collections.emptyList());
        TestSupport.await(() -> true);
        assertTrue(host.top() instanceof ParkingLotCategoryListScreen);
        assertEquals("PlaceListMapTemplate: 泊車通特約停車場", host.shown().lines().get(0));
    }

    @Test
    public void job5_withoutMemberAsksToLogInOnThePhone() {
        // No CarHost.phone call has run yet, so the session opens on MemberInfoScreen; clicking
        // 已登入 only toasts until phone(false) has run.
        CarHost host = new CarHost();
        assertTrue(host.top() instanceof MemberInfoScreen);
        assertEquals(Arrays.asList("MessageTemplate: 會員登入", "請先在手機上開啟泊車通並登入會員", "[已登入]"), host.lines());
        host.click("已登入");
        assertEquals(Collections.singletonList("尚未登入會員"), host.toasts());

        CarHost.phone(false);
        host.click("已登入");
        assertTrue(host.top() instanceof ParkingLotCategoryListScreen);
        assertEquals("PlaceListMapTemplate: 泊車通特約停車場", host.shown().lines().get(0));
    }

    @Test
    public void job5_withoutVehicleAsksToAddOneOnThePhone() {
        // Under phone(false) picking a lot ends on the no-vehicle message, while under phone(true)
        // in the tests above ABC-1234 is listed.
        CarHost.phone(false);
        CarHost host = new CarHost().shown();
        host.click("市府轉運站特約停車場");
        assertEquals(Arrays.asList("MessageTemplate: 選擇車輛", "尚未新增車輛，請先在手機上新增車輛"), host.shown().lines());
    }

    /** The device's location providers report (lat, lng). */
    private void at(double lat, double lng) {
        // GPS and network providers both get the same point, so whichever provider the session
        // reads, it sees this location.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        }
    }
}
