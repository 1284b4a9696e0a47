/*
 * Drives the app through the payment tab's QR scanner and the map's marker for a gated lot, then
 * checks which screen follows, what it shows and what the backend records. setUp resets the
 * backend and reports a back camera. It then starts and logs into the app, adds a vehicle and
 * opens the payment list, so every test begins on PaymentListFragment with the scan button
 * present. scan() gives the decoded text straight to the reader's registered listener, so no
 * camera frames are needed, and then lets the main looper run once so the app can react.
 */
package com.app.uparking.QRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.PaymentInquiryFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingJobsTest;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stubs.backend.Bookings;
import stubs.gms.FakeMaps;

/** Jobs 23 (a gated lot on the map), 26 and 27: entering a gated lot by its QR code, and paying a plate-recognition lot's fee by plate. */
@RunWith(RobolectricTestRunner.class)
public class GatedLotJobsTest {
    /**
     * The activity each test drives, built fresh in setUp after the backend reset.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before start(), because it resets the backend's state, so bookings made by one
        // test are not seen by the next.
        TestSupport.backend();
        // Each provider is set up under its app-specific authority before the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.uparking.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.uparking.firebaseinitprovider");
        // The phone has a back camera
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera 0, matching the camera feature flag set above.
        ShadowCamera.addCameraInfo(0, info);
        main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        // Adds vehicle VEID0000000001 with plate ABC-1234; the plate is later expected on the
        // space list and the id in the new session.
        BookingJobsTest.vehicle(main, "VEID0000000001", "ABC-1234");
        main.findViewById(R.id.nav_payment).performClick();
        // Waits for both the fragment and its button, because the button lives in the fragment's
        // view, which exists only after the transaction has run.
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment && main.findViewById(R.id.btn_ScannerQRcode) != null);
    }

    @Test
    public void job26_scanGateAndPickSpaceToEnter() throws Exception {
        // Granted before the click, so the scanner opens at once instead of taking the request
        // path that job26_cameraPermissionAskedFirst covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btn_ScannerQRcode).performClick();
        scan("PLID0000000101,1");
        TestSupport.await(() -> TestSupport.current(main) instanceof BeidaParkingSpaceFragment);
        View list = TestSupport.current(main).getView();
        RecyclerView spaces = list.findViewById(R.id.list_view);
        // Rows arrive from a network reply, so the test waits until all three spaces are bound.
        TestSupport.await(() -> spaces.getChildCount() == 3);
        // containsAll ignores order, so the lot name, plate, button label and space numbers need
        // only appear somewhere under the view.
        assertTrue(TestSupport.texts(list).containsAll(List.of("信義快速停車場", "ABC-1234", "開始計時", "1", "2", "3")));
        // Picks the second row; the session checked below names PKID0000000102, so that row is the
        // space that gets booked.
        spaces.getChildAt(1).performClick();
        list.findViewById(R.id.btn_Booking).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentListFragment);
        // Index 1 of the backend's booking list is the record this entry is expected to have
        // created.
        JsonObject session = Bookings.bookings().get(1);
        assertEquals("PKID0000000102", session.get("m_pk_id").getAsString());
        assertEquals("1", session.get("m_bkl_in_or_out").getAsString());
        assertEquals("VEID0000000001", session.get("m_ve_id").getAsString());
        // The scanned lot id is also kept in the app-wide static field, which later screens can
        // read.
        assertEquals("PLID0000000101", UparkingConst.beida_plot_id);
    }

    @Test
    public void job23_gatedLotOnTheMapOpensTheGateScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.nav_map).performClick();
        // The marker list fills after the map reply arrives, so both the fragment and the titled
        // marker are waited for.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment
                && FakeMaps.lastMap().markers.stream().anyMatch(k -> "信義快速停車場".equals(k.title())));
        FakeMaps.lastMap().clickMarker(FakeMaps.lastMap().markers.stream().filter(k -> "信義快速停車場".equals(k.title())).findFirst().get());
        Button pay = main.findViewById(R.id.btn_Pay);
        // For this lot the pay button's label turns into a scan prompt carrying the lot name,
        // which shows the gated-lot path was taken.
        assertEquals("掃描QR Code 信義快速停車場", pay.getText().toString());
        pay.performClick();
        scan("PLID0000000101,1");
        TestSupport.await(() -> TestSupport.current(main) instanceof BeidaParkingSpaceFragment);
        assertTrue(TestSupport.texts(TestSupport.current(main).getView()).containsAll(List.of("信義快速停車場", "ABC-1234", "開始計時")));
    }

    @Test
    public void job26_cameraPermissionAskedFirst() throws Exception {
        // No camera permission is granted in this test, so the click has to ask for it.
        main.findViewById(R.id.btn_ScannerQRcode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The test reports the answer itself with request code 101, as the system would; a denial
        // must show the dialog and leave the payment list in place.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        BookingJobsTest.assertDialog("需要相機權限");
        assertTrue(TestSupport.current(main) instanceof PaymentListFragment);
        // The grant is recorded first so that any permission check the app makes agrees with the
        // granted result reported next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.await(() -> TestSupport.current(main) instanceof QRCodeScannerFragment);
    }

    @Test
    public void job26_otherQrCodeIsNotAGate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btn_ScannerQRcode).performClick();
        // Text that is not a gate code only brings a message, and the scanner stays open so
        // another code can be read.
        scan("https://example.com/menu");
        assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains("無法辨識的QR Code，請掃描停車場出入口的QR Code"));
        scan("PLID0000000001,1"); // a lot without gates
        // This lot's text has the right form but names a lot without gates, so the backend lookup
        // fails and the failure text is shown.
        TestSupport.await(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("查詢失敗查無此停車場"));
        assertTrue(TestSupport.current(main) instanceof QRCodeScannerFragment);
    }

    @Test
    public void job27_payPlateRecognitionFeeByPlate() {
        // Opens the plate inquiry screen.
        main.findViewById(R.id.btn_302).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentInquiryFragment);
        View inquiry = TestSupport.current(main).getView();
        ((EditText) inquiry.findViewById(R.id.edit_plate_no)).setText("abc-1234");
        inquiry.findViewById(R.id.btn_search).performClick();
        RecyclerView rows = inquiry.findViewById(R.id.recycler_payment);
        TestSupport.await(() -> rows.getChildCount() == 1);
        // entered an hour and a half ago: two hours at 30 an hour
        assertTrue(TestSupport.texts(rows).toString(), TestSupport.texts(rows).containsAll(List.of("松高車辨停車場", "車辨記錄", "NT 60")));
        // Pays the single row, then confirms the dialog that asks for payment.
        rows.getChildAt(0).findViewById(R.id.btn_Payment).performClick();
        BookingJobsTest.clickDialog("確定付款");
        // Waits for the view as well, because texts() needs a non-null view to walk.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingDetailsFragment && TestSupport.current(main).getView() != null);
        TestSupport.await(() -> TestSupport.texts(TestSupport.current(main).getView()).contains("停車費用 : 60元"));
    }

    @Test
    public void job27_plateWithoutUnpaidParking() {
        main.findViewById(R.id.btn_302).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentInquiryFragment);
        View inquiry = TestSupport.current(main).getView();
        ((EditText) inquiry.findViewById(R.id.edit_plate_no)).setText("XYZ-0001");
        inquiry.findViewById(R.id.btn_search).performClick();
        TestSupport.await(() -> TestSupport.texts(inquiry).contains("查無待繳停車費"));
    }

    /** The reader decodes text from the camera's picture and tells its listener. */
    private void scan(String text) throws Exception {
        // Callers reach here right after a click, so the scanner fragment and its view may not
        // exist yet.
        TestSupport.await(() -> TestSupport.current(main) instanceof QRCodeScannerFragment && TestSupport.current(main).getView() != null);
        QRCodeReaderView reader = TestSupport.current(main).getView().findViewById(R.id.qrdecoderview);
        // The private listener field is read by reflection to reach the callback the fragment
        // registered on its reader.
        Field listener = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        listener.setAccessible(true);
        ((QRCodeReaderView.OnQRCodeReadListener) listener.get(reader)).onQRCodeRead(text, new PointF[]{new PointF(10, 10), new PointF(90, 10), new PointF(10, 90)});
        // One looper step, so work the callback posts runs before the caller makes its next check.
        TestSupport.await(() -> true);
    }
}
