/*
 * Drives the member's vehicle screens of MainActivity through clicks under Robolectric and checks
 * the outcome in three places: the list's adapter, the backend's stored records (Vehicles,
 * FileLogs) and the current vehicle cached in encrypted form in the LOGIN preferences. setUp
 * starts the backend and the activity, logs in and opens the vehicle list, and each test begins by
 * adding a vehicle with add. The helpers repeat the user's steps (add, tapRow, openEdit, pick) and
 * find views, and every wait goes through TestSupport.await. Gallery is a MediaStore provider with
 * one image for the photo picker.
 */
package com.app.uparking.Vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.FileLogs;
import stubs.backend.Vehicles;

/** Job 19: the member's vehicles — register, list, current vehicle, edit (model, size, disability, photos), delete. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * Set anew by setUp before every test; all helpers reach views through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        main.findViewById(R.id.nav_vehicle).performClick();
        // Waits for the adapter as well as the fragment, so the tests' rows().getAdapter() calls
        // never meet a null adapter.
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberVehicleListFragment && rows().getAdapter() != null);
    }

    @Test
    public void job19_addVehicleIsListedAndCachedAsCurrent() {
        // Lowercase abc goes in, yet the row and the stored plate are ABC-1234, so the plate is
        // uppercased and joined with a hyphen on the way.
        add("abc", "1234", false);
        TestSupport.await(() -> rows().getAdapter().getCount() == 1);
        assertEquals("ABC-1234", rows().getAdapter().getItem(0));
        assertEquals("ABC-1234", Vehicles.of(memberId()).get(0).get("m_ve_plate_no").getAsString());

        main.findViewById(R.id.nav_map).performClick();
        // The cached current vehicle is awaited only after opening the map page; it must match the
        // stored record's plate and m_ve_id.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment && current() != null);
        assertEquals("ABC-1234", current().getM_ve_plate_no());
        assertEquals(Vehicles.of(memberId()).get(0).get("m_ve_id").getAsString(), current().getM_ve_id());
    }

    @Test
    public void job19_editVehicleModelDisabilityAndPhoto() throws Exception {
        add("ABC", "1234", false);
        TestSupport.await(() -> rows().getAdapter().getCount() == 1);
        openEdit();

        main.findViewById(R.id.btn_AddVehicleType).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof RegisterVehicleTypeFragment && types() != null);
        // Brand first, then model; choosing both returns to the edit page with the trademark
        // spinner showing HONDA FIT.
        pick(types(), "HONDA");
        pick(types(), "FIT");
        TestSupport.await(() -> TestSupport.current(main) instanceof CreateCarModelFragment);
        assertEquals("HONDA FIT", ((Spinner) main.findViewById(R.id.trademark)).getSelectedItem());
        ((EditText) main.findViewById(R.id.editTxt_length)).setText("410");
        ((EditText) main.findViewById(R.id.editCarColor)).setText("白色");
        // Level 3 makes the address block visible, and the city, number and street-parking fields
        // set next are read from it.
        main.findViewById(R.id.rd_Disabilitylevel3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_address).getVisibility());
        ((Spinner) main.findViewById(R.id.sp_city)).setSelection(2);
        ((EditText) main.findViewById(R.id.edt_number)).setText("A123456");
        ((CheckBox) main.findViewById(R.id.can_streetpk)).setChecked(false);

        // A photo from the device's gallery, uploaded on save.
        Gallery.path = new File(main.getCacheDir(), "car.png").getPath();
        // A 4×3 PNG written to the cache; its width of 4 is checked again on the file the server
        // stored.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(Gallery.path));
        // Registers Gallery under MediaStore's authority, so the picker's query returns the single
        // row that points at this file.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.btn_CarPhotos).performClick();
        // Robolectric records the started activity instead of opening it, so the test builds
        // ImagesGridActivity itself from that same intent.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity grid = Robolectric.buildActivity(ImagesGridActivity.class, picker).setup().get();
        ListView images = findList(grid.getWindow().getDecorView());
        // Selects the first and only image; the 完成 button then confirms the choice.
        images.performItemClick(images, 0, 0);
        clickText(grid.getWindow().getDecorView(), "完成");

        main.findViewById(R.id.btnAddCar).performClick();
        // Saving ends in a dialog with this text; the backend record is read only once that dialog
        // shows.
        TestSupport.await(() -> TestSupport.dialogTexts().contains("已完成車輛頁面編輯。"));
        JsonObject saved = Vehicles.of(memberId()).get(0);
        assertEquals("HONDA", saved.get("ves_trademark").getAsString());
        assertEquals("FIT", saved.get("ves_model").getAsString());
        assertEquals("410", saved.get("m_ve_length").getAsString());
        assertEquals("白色", saved.get("m_ve_color_description").getAsString());
        // Every stored value is a string: 3 from the radio button, 新北市 from spinner position 2,
        // and 0 for the unchecked street-parking box.
        assertEquals("3", saved.get("m_ve_special_level").getAsString());
        assertEquals("新北市", saved.get("m_ve_special_address").getAsString());
        assertEquals("A123456", saved.get("m_ve_special_number").getAsString());
        assertEquals("0", saved.get("m_ve_can_streetpk").getAsString());
        // The first file log under "3" and this vehicle's id names the stored photo, which is then
        // read from files/.
        JsonObject photo = FileLogs.of("3", saved.get("m_ve_id").getAsString()).get(0).getAsJsonObject();
        byte[] stored = FileLogs.file("files/" + photo.get("fl_system_file_name").getAsString());
        assertEquals(4, ImageIO.read(new java.io.ByteArrayInputStream(stored)).getWidth());
        // The server gets the picture the app compressed, once.
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Encodes the gallery file again with decodeFile and PNG at quality 80; equal bytes mean
        // the server holds exactly this single encoding, not the raw file.
        UparkingUtil.decodeFile(Gallery.path).compress(Bitmap.CompressFormat.PNG, 80, sent);
        assertArrayEquals(sent.toByteArray(), stored);

        // Keeps the old adapter, so the wait below can tell that the list was loaded again after
        // OK.
        Adapter before = rows().getAdapter();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Back on the list, which is read again; opened again, the page shows what was saved.
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberVehicleListFragment && rows().getAdapter() != before);
        // Reopening checks that the saved values come back into the form; the trademark spinner
        // and the photo slider fill later, so they are awaited rather than asserted at once.
        openEdit();
        assertEquals("白色", ((EditText) main.findViewById(R.id.editCarColor)).getText().toString());
        assertEquals("新北市", ((Spinner) main.findViewById(R.id.sp_city)).getSelectedItem());
        assertFalse(((CheckBox) main.findViewById(R.id.can_streetpk)).isChecked());
        TestSupport.await(() -> "HONDA FIT".equals(((Spinner) main.findViewById(R.id.trademark)).getSelectedItem()));
        TestSupport.await(() -> main.findViewById(R.id.sliderCreateCarPhotos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job19_deleteCurrentVehicle() {
        add("ABC", "1234", false);
        TestSupport.await(() -> rows().getAdapter().getCount() == 1);
        // The first tap's OK makes this vehicle current, which the row then marks with （使用中）.
        tapRow();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> current() != null && rows().getAdapter().getItem(0).equals("ABC-1234（使用中）"));

        tapRow();
        // In the row dialog, cancel leads to the delete confirmation for this plate, and OK there
        // deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(TestSupport.dialogTexts().contains("確定刪除車牌 ABC-1234？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> rows().getAdapter().getCount() == 0);
        assertEquals("尚未登錄車輛，請按「新增車輛」", ((TextView) main.findViewById(R.id.tv_hint)).getText().toString());
        assertTrue(Vehicles.of(memberId()).isEmpty());
        // Deleting the current vehicle also removes the cached one, so the booking screens no
        // longer see it.
        assertNull(current());
    }

    @Test
    public void job19_plateMustFollowTheRuleUnlessSpecial() {
        // ABCD-123 with the special box off fails the plate check: the error shows in the dialog,
        // which stays open, and nothing is stored.
        add("ABCD", "123", false);
        TestSupport.await(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("車號格式不正確，請重新輸入"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Vehicles.of(memberId()).isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Cancel).performClick();
        // The same plate with the special box ticked is accepted and stored with
        // is_special_plate_no set to 1.
        add("ABCD", "123", true);
        TestSupport.await(() -> rows().getAdapter().getCount() == 1);
        assertEquals("1", Vehicles.of(memberId()).get(0).get("is_special_plate_no").getAsString());
    }

    // ---- the user's steps ----

    private void add(String no, String number, boolean special) {
        // Opens the add dialog and fills the letters and digits into separate fields; the
        // special-plate box is clicked only when special is true.
        main.findViewById(R.id.btn_add_vehicle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMyCarsNo)).setText(no);
        ((EditText) dialog.findViewById(R.id.txtMyCarsNumber)).setText(number);
        if (special) {
            dialog.findViewById(R.id.ch_Special_license_plate).performClick();
        }
        dialog.findViewById(R.id.btn_OK).performClick();
    }

    private void tapRow() {
        ListView list = rows();
        // performItemClick needs a row view, and getView(0, null, list) makes one for the first
        // row, so this helper only ever taps row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The row's 編輯, until the page has its model list. */
    private void openEdit() {
        tapRow();
        // The neutral button opens the edit page; the wait also needs 8 trademark entries, so
        // later spinner reads see loaded data rather than an empty spinner.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof CreateCarModelFragment
                && ((Spinner) main.findViewById(R.id.trademark)).getCount() == 8);
    }

    /**
     * Clicks the first row whose adapter item equals text, and fails the test with "not listed"
     * when no row matches.
     */
    private static void pick(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private ListView rows() {
        return main.findViewById(R.id.list_vehicle);
    }

    private ListView types() {
        ListView list = main.findViewById(R.id.lv_vehicle_type);
        // Null until the type list exists and has its adapter, so await can poll types() != null.
        return list == null || list.getAdapter() == null ? null : list;
    }

    private String memberId() {
        return UparkingUtil.GetMemberInfo(main).getMember_id();
    }

    /** The current vehicle as the booking screens read it (KEY_VES_DATA_<member_id>), or null. */
    private Vehicle_data current() {
        // The cached vehicle is AES-encrypted JSON stored under KEY_VES_DATA_ plus the member id;
        // mode 0 is Context.MODE_PRIVATE, and a missing key gives null.
        String stored = main.getSharedPreferences("LOGIN", 0).getString("KEY_VES_DATA_" + memberId(), null);
        return stored == null ? null : new Gson().fromJson(UparkingUtil.DecryptAES(main, stored), Vehicle_data.class);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Android matches text case-insensitively as a substring; the assert fails the test when
        // nothing matches, otherwise the first match is clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text + " not shown", found.isEmpty());
        found.get(0).performClick();
    }

    /** The device's gallery (MediaStore) with one image, at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test must set it
         * before the picker's query runs.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection, but every row has three values (path,
            // car.png, 1L), so a projection of any other length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, "car.png", 1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
