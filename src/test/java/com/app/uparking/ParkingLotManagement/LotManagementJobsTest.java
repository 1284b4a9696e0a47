/*
 * Robolectric tests of a space owner managing lots, spaces, open time slots, households and
 * evaluations through the drawer's 共享車位 screen. Static helpers sign in, open the two-tab screen
 * and wait for both lists, find rows by their text, and tap toolbar, dialog and row buttons. Other
 * helpers POST JSON or multipart straight to the test backend to set up what other members or
 * sessions did. Each test then checks the screen on top, the dialog or toast texts, and the
 * records that stubs.backend.Lots and FileLogs hold. Most helpers read the fragment on top through
 * TestSupport.current, so they only work after a wait has made the expected fragment current.
 */
package com.app.uparking.ParkingLotManagement;

import static com.app.uparking.TestSupport.await;
import static com.app.uparking.TestSupport.current;
import static com.app.uparking.TestSupport.dialogTexts;
import static com.app.uparking.TestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.uparking.Evaluation.EvaluationFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpacePageOne;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpaceTabFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.FileLogs;
import stubs.backend.Lots;
import stubs.gms.FakeMaps;

/**
 * Jobs 44-49: a space owner's lots and spaces, from the drawer's 共享車位 entry. The seed lot
 * PLID0000000001 (spaces B2-01 with one open time slot, and B2-02, both under review) belongs to
 * 0933123456, and drivers left one evaluation on each space.
 */
@RunWith(RobolectricTestRunner.class)
public class LotManagementJobsTest {
    /**
     * OWNER owns the seed lot and its two spaces; NEW_MEMBER owns no lot, so lists are empty for
     * that member.
     */
    static final String OWNER = "0933123456", NEW_MEMBER = "0912345678";

    @Before
    public void setUp() throws Exception {
        // The static search state in UparkingConst is cleared before each test, so a keyword or
        // lot tag left by a test cannot filter the next test's lists.
        TestSupport.backend();
        UparkingConst.key_word = "";
        UparkingConst.plotsTag = "0";
    }

    /** Signs in as phone and opens 共享車位 from the drawer with both tabs loaded. */
    static MainActivity lots(String phone) {
        // A fresh activity per call; login happens before the drawer click so the lists load the
        // member's data.
        MainActivity main = TestSupport.start();
        TestSupport.login(main, phone);
        return openLots(main);
    }

    static MainActivity openLots(MainActivity main) {
        main.findViewById(R.id.nav_parking_space).performClick();
        // Both adapters must be set before rows can be searched; until then list(main,
        // n).getAdapter() is null.
        await(() -> current(main) instanceof ParkingSpaceTabFragment && list(main, 0).getAdapter() != null && list(main, 1).getAdapter() != null);
        return main;
    }

    /** Tab 0 (my lots) or 1 (my spaces). */
    static View page(MainActivity main, int tab) {
        // The pager can hold its pages in either order, so each child is tested by type instead of
        // by position.
        ViewPager pager = main.findViewById(R.id.vp_horizontal_ntb);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof ParkingSpacePageOne == (tab == 0)) return pager.getChildAt(i);
        // Fails when the pager has not created the wanted page yet.
        throw new AssertionError("no page " + tab);
    }

    static RecyclerView list(MainActivity main, int tab) {
        return page(main, tab).findViewById(R.id.recycler_list);
    }

    /** The row of the tab's list that shows text, scrolled to. */
    static View row(MainActivity main, int tab, String text) {
        // A RecyclerView has child views only for rows on screen, so a row further down has to be
        // scrolled into view before it can be found.
        RecyclerView list = list(main, tab);
        View[] found = new View[1];
        await(() -> {
            // Takes the last child holding the text, so among duplicates the lower visible row
            // wins.
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            // Scrolls 200 pixels per poll until the row binds; a text that no row ever shows keeps
            // await scrolling until it gives up.
            if (found[0] == null) list.scrollBy(0, 200);
            return found[0] != null;
        });
        return found[0];
    }

    static void showTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(tab).view.performClick();
        // An always-true condition makes await return at its first poll, used as a single settle
        // step after the click.
        await(() -> true);
    }

    /** The toolbar's 新增 (action_add) of the screen on top. */
    static void menuAdd(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu is filled after the fragment appears, so the add item is awaited before it is
        // triggered.
        await(() -> toolbar.getMenu().findItem(R.id.action_add) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        await(() -> true);
    }

    static View view(MainActivity main, int id) {
        // Looks only inside the fragment on top, so a view of the same id in a fragment below is
        // not found.
        return current(main).getView().findViewById(id);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) view(main, id)).setText(text);
    }

    /** Taps a view of the dialog shown last (android.R.id.button1..3 for an AlertDialog's buttons). */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        await(() -> true);
    }

    static boolean shown(MainActivity main, String text) {
        return texts(main.getWindow().getDecorView()).contains(text);
    }

    /** A call to the stand-in backend, to set up what other members or earlier sessions did. */
    static JsonObject api(String path, String... pairs) throws IOException {
        JsonObject body = new JsonObject();
        // Arguments alternate key and value, so ("token", t, "floor", "B2") gives
        // {"token":t,"floor":"B2"}; an odd count throws ArrayIndexOutOfBoundsException at pairs[i
        // + 1].
        for (int i = 0; i < pairs.length; i += 2) body.addProperty(pairs[i], pairs[i + 1]);
        return api(path, body);
    }

    static JsonObject api(String path, JsonObject body) throws IOException {
        // setDoOutput(true) makes the request a POST to /api/ on the port in the
        // uparking.backend.port system property.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("uparking.backend.port") + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The response must parse as one JSON object; the connection is left for the stream to
        // close.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A photo the signed-in member uploaded earlier (multipart, its parameters in the query string). */
    static void upload(MainActivity main, String flType, String flTypeId) throws IOException {
        // UploadFile.php takes token, fl_type, fl_type_id and fl_description from the query
        // string; only the file goes in the multipart body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("uparking.backend.port") + "/api/main_api/UploadFile.php?token="
                + token(main) + "&fl_type=" + flType + "&fl_type_id=" + flTypeId + "&fl_description=").openConnection();
        c.setDoOutput(true);
        // The boundary named in the header must match the "--*****" markers written below, or the
        // body does not split into parts.
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        c.getOutputStream().write("--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"a.jpg\"\r\n\r\n\u00ff\u00d8photo\r\n--*****--\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        // The upload must answer result "1", or the test stops here before opening any screen.
        assertEquals("1", JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("result").getAsString());
    }

    static String token(MainActivity main) {
        // Reads the token the app stored for the signed-in member, so it works only after
        // TestSupport.login.
        return UparkingUtil.GetMemberInfo(main).getToken();
    }

    /** A space B2-03 that the signed-in owner opened in the seed lot earlier (not under review). */
    static String newSpace(MainActivity main) throws IOException {
        // Registers B2-03 in the seed lot through the API and returns the backend's space_id; the
        // space is not under review, so it can take slots.
        return api("main_api/RegisterParkingSpace.php", "token", token(main), "m_plots_id", "PLID0000000001", "floor", "B2",
                "number", "B2-03", "place_type", "1", "owner_cellphone", OWNER, "inout_way", "", "latitude", "25.0352", "longitude", "121.5661")
                .get("space_id").getAsString();
    }

    static JsonArray slots(String spaceId) {
        // The space's open time slots as the backend keeps them, each element wrapping a
        // schedule_data object.
        return Lots.space(spaceId).getAsJsonArray("schedules");
    }

    /** The new space B2-03's open time slots, once they list count, then the form that adds one. */
    static void openAddPricing(MainActivity main, String count) {
        // Reopens the lots screen so the list includes the space newSpace added after sign-in.
        openLots(main);
        row(main, 1, "B2 / B2-03號").findViewById(R.id.btnEditParkingSpace).performClick();
        // Waiting for the count text means the slot list has loaded and shows the expected number
        // of slots, not a stale or empty one.
        await(() -> current(main) instanceof ScheduleFragment && texts(current(main).getView()).contains(count));
        menuAdd(main);
        await(() -> current(main) instanceof AddParkingPricingFragment);
    }

    static int dayToggle(LocalDate day) {
        int[] ids = {R.id.ckSunday, R.id.ckMonday, R.id.ckTuesday, R.id.ckWednesday, R.id.ckThursday, R.id.ckFriday, R.id.ckSaturday};
        // getValue() runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0 to match
        // the array, which starts at Sunday: a Wednesday gives 3 % 7 = 3, ckWednesday.
        return ids[day.getDayOfWeek().getValue() % 7];
    }

    static FakeMaps.FakeMarker marker(String title) {
        // Returns the first marker of the most recent map with that exact title, or null while the
        // marker is not yet placed, so it can serve as an await condition.
        for (FakeMaps.FakeMarker m : FakeMaps.lastMap().markers) if (title.equals(m.title())) return m;
        return null;
    }

    @Test
    public void job44_myLotsAndSpacesAreListed() {
        MainActivity main = lots(OWNER);
        // The lot row shows its address and its count of spaces, 2 for the seed lot.
        assertTrue(texts(row(main, 0, "信義共享停車場")).containsAll(asList("110台北市信義區松智路1號B2", "2")));
        assertTrue(texts(list(main, 1)).containsAll(asList("B2 / B2-01號", "B2 / B2-02號")));
    }

    @Test
    public void job44_searchMySpacesByNumber() {
        MainActivity main = lots(OWNER);
        View spaces = page(main, 1);
        ((EditText) spaces.findViewById(R.id.places_autocomplete)).setText("B2-02");
        // The search keyword is matched against space numbers, so B2-01 drops out of the list.
        spaces.findViewById(R.id.btnSearchRec).performClick();
        await(() -> !texts(list(main, 1)).contains("B2 / B2-01號"));
        assertTrue(texts(list(main, 1)).contains("B2 / B2-02號"));
    }

    @Test
    public void job44_deleteMyLotAndMySpace() {
        MainActivity main = lots(OWNER);
        row(main, 1, "B2 / B2-02號").findViewById(R.id.btnDelPks).performClick();
        // Deleting a space confirms through the AlertDialog's positive button.
        tapInDialog(android.R.id.button1);
        await(() -> !texts(list(main, 1)).contains("B2 / B2-02號"));
        assertNull(Lots.space("PKID0000000002"));

        row(main, 0, "信義共享停車場").findViewById(R.id.btnDelMyCar).performClick();
        // Deleting a lot confirms through the custom dialog's btn_ok instead.
        tapInDialog(R.id.btn_ok);
        await(() -> !texts(list(main, 0)).contains("信義共享停車場"));
        // Deleting the lot removes it from the backend by id.
        assertNull(Lots.lot("PLID0000000001"));
    }

    @Test
    public void job44_withoutLotsTheListOffersToAddOne() {
        MainActivity main = lots(NEW_MEMBER);
        View add = page(main, 0).findViewById(R.id.btn_NoInformation);
        // The add button becomes visible once the empty lot list has loaded.
        await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        await(() -> current(main) instanceof ParkingMapAddressFragment);
    }

    @Test
    public void job45_addLotAtAnAddressThenItsFirstSpace() {
        MainActivity main = lots(NEW_MEMBER);
        menuAdd(main);
        await(() -> current(main) instanceof ParkingMapAddressFragment);
        // the place the user picked on the search screen (SearchViewFragment, job 21) comes back through its listener:
        // 市政府站, at the same point as the seed's 市府轉運站特約停車場
        ((ParkingMapAddressFragment) current(main)).onCompeletd("25.0412", "121.5651", "", "台北市信義區忠孝東路五段", true);
        // The first btnNext leaves the address step for the lot form, which has its own btnNext
        // once its map is ready.
        view(main, R.id.btnNext).performClick();
        // mMap is set when the map is ready; clicking before that would act on a form without a
        // map.
        await(() -> current(main) instanceof AddParkingLotFragmentV2 && ((AddParkingLotFragmentV2) current(main)).mMap != null);
        view(main, R.id.btnNext).performClick();
        type(main, R.id.txtPkLotNmae, "市府社區停車場");
        type(main, R.id.txtLotWorkTime, "24小時");
        view(main, R.id.btnAddPkLot).performClick();
        await(() -> dialogTexts().contains("是否要前往新增車位"));

        // Lots.lot is looked up by name here and by id elsewhere.
        JsonObject lot = Lots.lot("市府社區停車場");
        assertEquals("市府社區停車場", lot.get("m_plots_name").getAsString());
        assertEquals("台北市信義區忠孝東路五段", lot.get("m_plots_address_line1").getAsString());
        // The latitude is compared as a double within 1e-9 of the value passed to onCompeletd.
        assertEquals(25.0412, lot.get("m_plots_lat").getAsDouble(), 1e-9);
        // The new lot's owner is the signed-in member.
        assertEquals(UparkingUtil.GetMemberInfo(main).getMember_id(), lot.get("m_plots_owner_m_id").getAsString());

        tapInDialog(android.R.id.button2); // 是: on to the new lot's first space
        await(() -> current(main) instanceof AddParkingSpaceFragmentV2);
        // The space form carries the new lot's name and its address followed by a space.
        assertTrue(texts(current(main).getView()).containsAll(asList("市府社區停車場", "台北市信義區忠孝東路五段 ")));
        type(main, R.id.txtfloor, "2");
        type(main, R.id.txtPksNo, "2-11");
        type(main, R.id.txtPksWidth, "250");
        type(main, R.id.txtPksLength, "500");
        type(main, R.id.txtinout_way, "由市府路入口進入");
        // btnAddPks is disabled until the consent row is tapped.
        view(main, R.id.linear_agreeconsent).performClick();
        view(main, R.id.btnAddPks).performClick();
        await(() -> dialogTexts().contains("是否要再增加一個車位"));
        JsonArray spaces = Lots.lot("市府社區停車場").getAsJsonArray("pkspaces");
        // Only one space is added before the 是否要再增加一個車位 prompt is answered.
        assertEquals(1, spaces.size());
        assertEquals("2-11", spaces.get(0).getAsJsonObject().getAsJsonObject("pkspace_data").get("m_pk_number").getAsString());
    }

    @Test
    public void job45_nextNeedsAnAddress() {
        MainActivity main = lots(NEW_MEMBER);
        menuAdd(main);
        await(() -> current(main) instanceof ParkingMapAddressFragment);
        view(main, R.id.btnNext).performClick();
        // With no address picked, btnNext shows a dialog and stays on the address screen.
        assertTrue(dialogTexts().contains("未完成地址輸入"));
        assertTrue(current(main) instanceof ParkingMapAddressFragment);
    }

    @Test
    public void job45_editMyLotNeedsItsName() {
        MainActivity main = lots(OWNER);
        row(main, 0, "信義共享停車場").findViewById(R.id.btnEditLot).performClick();
        await(() -> current(main) instanceof AddParkingLotFragmentV2 && ((AddParkingLotFragmentV2) current(main)).mMap != null);
        view(main, R.id.btnNext).performClick();
        type(main, R.id.txtPkLotNmae, "");
        view(main, R.id.btnAddPkLot).performClick();
        // An empty lot name is refused with a message on screen.
        await(() -> shown(main, "新增停車場失敗, 請輸入停車場名稱"));

        type(main, R.id.txtPkLotNmae, "信義社區停車場");
        type(main, R.id.txtLotWorkTime, "06:00-23:00");
        view(main, R.id.btnAddPkLot).performClick();
        await(() -> current(main) instanceof ParkingSpaceTabFragment);
        // A valid edit saves the name and opening time onto the same lot id instead of creating a
        // lot.
        assertEquals("信義社區停車場", Lots.lot("PLID0000000001").get("m_plots_name").getAsString());
        assertEquals("06:00-23:00", Lots.lot("PLID0000000001").get("m_plots_opening_time").getAsString());
    }

    @Test
    public void job46_openASpaceInALotFoundOnTheMap() {
        MainActivity main = lots(NEW_MEMBER);
        showTab(main, 1);
        menuAdd(main);
        await(() -> current(main) instanceof AddParkingLotFragmentV2 && ((AddParkingLotFragmentV2) current(main)).mMap != null);
        // the user pans the map to the lot
        ((AddParkingLotFragmentV2) current(main)).mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.0352, 121.5661), 17));
        // Markers load for the area the camera shows, so the seed lot appears only after the
        // camera moves to it.
        await(() -> marker("信義共享停車場") != null);
        FakeMaps.lastMap().clickMarker(marker("信義共享停車場"));
        await(() -> true);
        // btn_Edit_Pks comes from the tapped marker's lot, so the new space goes into the seed
        // lot.
        view(main, R.id.btn_Edit_Pks).performClick();
        await(() -> current(main) instanceof AddParkingSpaceFragmentV2);
        type(main, R.id.txtfloor, "3");
        type(main, R.id.txtPksNo, "A-7");
        type(main, R.id.txtPksWidth, "250");
        type(main, R.id.txtPksLength, "500");
        type(main, R.id.txtinout_way, "由松智路入口進入");
        // Disabled before consent, as in the lot's first space.
        assertFalse(view(main, R.id.btnAddPks).isEnabled());
        view(main, R.id.linear_agreeconsent).performClick();
        view(main, R.id.btnAddPks).performClick();
        await(() -> dialogTexts().contains("是否要再增加一個車位"));
        tapInDialog(android.R.id.button3); // 否
        // Answering 否 to adding another space returns to the lot map.
        await(() -> current(main) instanceof AddParkingLotFragmentV2);

        JsonArray spaces = Lots.lot("PLID0000000001").getAsJsonArray("pkspaces");
        // The new space is the last in the lot's pkspaces array.
        JsonObject space = spaces.get(spaces.size() - 1).getAsJsonObject().getAsJsonObject("pkspace_data");
        assertEquals("A-7", space.get("m_pk_number").getAsString());
        assertEquals("3", space.get("m_pk_floor").getAsString());
        // The width typed in centimetres is stored as ten times the number: 250 becomes 2500.
        assertEquals("2500", space.get("m_pk_width").getAsString());
        assertEquals(UparkingUtil.GetMemberInfo(main).getMember_id(), space.get("m_pk_owner_m_id").getAsString());
    }

    @Test
    public void job46_editMySpaceChecksFloorAndHeight() {
        MainActivity main = lots(OWNER);
        row(main, 1, "B2 / B2-02號").findViewById(R.id.btnEditSpace).performClick();
        await(() -> current(main) instanceof AddParkingSpaceFragmentV2);
        type(main, R.id.txtfloor, "");
        view(main, R.id.btnAddPks).performClick();
        // An empty floor is refused with a dialog before any request is sent.
        assertTrue(dialogTexts().contains("請輸入樓層"));
        tapInDialog(android.R.id.button1);
        type(main, R.id.txtfloor, "2");
        type(main, R.id.txtPksHeight, "100");
        view(main, R.id.btnAddPks).performClick();
        // A height under 150 is refused; 100 here triggers it.
        assertTrue(dialogTexts().contains("車位限高有誤，至少要150公分以上才能開通"));
        tapInDialog(android.R.id.button1);

        type(main, R.id.txtPksHeight, "210");
        type(main, R.id.txtPksNo, "B2-12");
        view(main, R.id.btnAddPks).performClick();
        await(() -> current(main) instanceof ParkingSpaceTabFragment);
        JsonObject space = Lots.space("PKID0000000002");
        assertEquals("B2-12", space.get("m_pk_number").getAsString());
        assertEquals("B2", space.get("m_pk_floor").getAsString());
        // 210 typed becomes 2100 stored, the same factor of ten as the width.
        assertEquals("2100", space.get("m_pk_height").getAsString());
    }

    @Test
    public void job46_deleteAPhotoOfMySpace() throws IOException {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, OWNER);
        // fl_type "6" with the space id attaches the photo to B2-02, so the edit form loads one
        // photo.
        upload(main, "6", "PKID0000000002");
        openLots(main);
        row(main, 1, "B2 / B2-02號").findViewById(R.id.btnEditSpace).performClick();
        // The slider is filled after the form's photo list arrives, so its child count is awaited.
        await(() -> current(main) instanceof AddParkingSpaceFragmentV2 && ((ViewGroup) view(main, R.id.sliderPhotos)).getChildCount() == 1);
        ((ViewGroup) view(main, R.id.sliderPhotos)).getChildAt(0).performClick();
        assertTrue(dialogTexts().containsAll(asList("檢視照片", "加註說明", "刪除")));
        // In this photo dialog the delete action uses the btn_cancel id.
        tapInDialog(R.id.btn_cancel); // 刪除
        await(() -> dialogTexts().contains("照片已成功被刪除"));
        assertEquals(0, FileLogs.of("6", "PKID0000000002").size());
        // With no photos left the slider is hidden.
        assertEquals(View.GONE, view(main, R.id.sliderPhotos).getVisibility());
    }

    @Test
    public void job47_addAnOpenTimeSlot() throws IOException {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, OWNER);
        String space = newSpace(main);
        openAddPricing(main, "0 筆");
        // The form opens with a default start time, which is sent unchanged and must come back as
        // the slot's start.
        String start = ((android.widget.Button) view(main, R.id.txtStartTime)).getText().toString();
        view(main, R.id.btnAddPricing).performClick();
        await(() -> current(main) instanceof ScheduleFragment);

        assertEquals(1, slots(space).size());
        JsonObject slot = slots(space).get(0).getAsJsonObject().getAsJsonObject("schedule_data");
        // The default kind of slot is price type "1", listed as 臨時停車.
        assertEquals("1", slot.get("m_ppl_price_type").getAsString());
        assertEquals(start, slot.get("m_ppl_start_time").getAsString());
        ((ScheduleFragment) current(main)).refreshListener.onRefresh();
        await(() -> texts(current(main).getView()).containsAll(asList("1 筆", "臨時停車")));
    }

    @Test
    public void job47_overlappingSlotIsRefused() throws IOException {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, OWNER);
        String space = newSpace(main);
        // A whole-day slot spanning far into the future, so the form's default slot is bound to
        // overlap it.
        api("main_api/SetParkingPrice.php", "token", token(main), "parking_space_id", space, "book_type", "1", "start_date", "2024-01-01",
                "end_date", "2099-12-31", "start_time", "00:00", "end_time", "23:59", "point", "20", "m_ppl_daily_max_price", "200");
        openAddPricing(main, "1 筆");
        view(main, R.id.btnAddPricing).performClick();
        await(() -> shown(main, "新增空位時段失敗, 空位時段重疊"));
        assertTrue(current(main) instanceof AddParkingPricingFragment);
        // The refused slot leaves the space with only the one set up by API.
        assertEquals(1, slots(space).size());
    }

    @Test
    public void job47_hourInDaysSlotOnTheTickedDaysOnly() throws IOException {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, OWNER);
        String space = newSpace(main);
        openAddPricing(main, "0 筆");
        view(main, R.id.rdHourInDays).performClick();
        LocalDate start = LocalDate.parse(((TextView) view(main, R.id.txtStartDate)).getText());
        // one week: the last open day is the sixth after the start, as sent as end_date
        assertTrue(((TextView) view(main, R.id.txtHourInDaysDesc)).getText().toString().startsWith("開放空位時段最後一天為:" + start.plusDays(6)));

        // the owner ticks two days; the second is taken that whole day, so the slot overlaps
        LocalDate free = start.plusDays(1), taken = start.plusDays(2);
        // The taken day is booked from 00:00 to 23:59, so any hour range on that day overlaps.
        api("main_api/SetParkingPrice.php", "token", token(main), "parking_space_id", space, "book_type", "1", "start_date", taken.toString(),
                "end_date", taken.toString(), "start_time", "00:00", "end_time", "23:59", "point", "20", "m_ppl_daily_max_price", "200");
        ((TextView) view(main, R.id.txtStartTime)).setText("08:00");
        ((TextView) view(main, R.id.txtEndTimeForHourInDays)).setText("10:00");
        view(main, dayToggle(free)).performClick();
        view(main, dayToggle(taken)).performClick();
        view(main, R.id.btnAddPricing).performClick();
        await(() -> shown(main, "新增空位時段失敗, 空位時段重疊"));
        // untick the taken day and send again: only the free day is sent
        view(main, dayToggle(taken)).performClick();
        view(main, R.id.btnAddPricing).performClick();
        await(() -> current(main) instanceof ScheduleFragment);
        // Index 1, because index 0 is the slot added through the API above.
        JsonObject slot = slots(space).get(1).getAsJsonObject().getAsJsonObject("schedule_data");
        char[] weekly = "0000000".toCharArray();
        // weekly has one character per day in dayToggle's order, Sunday first: a free Tuesday
        // gives index 2 and "0010000".
        weekly[free.getDayOfWeek().getValue() % 7] = '1';
        assertEquals(new String(weekly), slot.get("weekly").getAsString());
    }

    @Test
    public void job47_spaceUnderReviewGetsNoSlots() {
        MainActivity main = lots(OWNER);
        row(main, 1, "B2 / B2-02號").findViewById(R.id.btnEditParkingSpace).performClick();
        // 認證中 marks a space under review; B2-02 in the seed is one.
        await(() -> current(main) instanceof ScheduleFragment && texts(current(main).getView()).contains("認證中"));
        menuAdd(main);
        // Adding a slot to a space under review is refused with a message, and the schedule list
        // stays on top.
        await(() -> shown(main, "車位審核中，該車位編號與其他會員建立之車位相同，無法建立空位時段"));
        assertTrue(current(main) instanceof ScheduleFragment);
    }

    @Test
    public void job47_deleteASlotFromItsBookings() {
        MainActivity main = lots(OWNER);
        row(main, 1, "B2 / B2-01號").findViewById(R.id.btnEditParkingSpace).performClick();
        // The seed slot of B2-01 costs 30 points an hour and has no bookings, so it may be
        // deleted.
        await(() -> current(main) instanceof ScheduleFragment && texts(current(main).getView()).contains("每小時30點(0筆預約記錄)"));
        view(main, R.id.btnEditSchedule).performClick();
        await(() -> current(main) instanceof ParkingPricingManagementFragment);
        // The delete form proposes the slot's own end date as the last day to delete.
        assertEquals("2099-12-31", ((EditText) view(main, R.id.txtDeletePackingPricingEndDate)).getText().toString());
        view(main, R.id.btnDeletePricing).performClick();
        tapInDialog(R.id.btn_ok);
        await(() -> current(main) instanceof ParkingSpaceTabFragment);
        assertEquals("刪除空位時段成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, slots("PKID0000000001").size());
    }

    @Test
    public void job47_deleteTheSelectedSlots() {
        MainActivity main = lots(OWNER);
        row(main, 1, "B2 / B2-01號").findViewById(R.id.btnEditParkingSpace).performClick();
        await(() -> current(main) instanceof ScheduleFragment && texts(current(main).getView()).contains("每小時30點(0筆預約記錄)"));
        // Ticking a slot's checkbox selects it for the list's bulk delete.
        view(main, R.id.ch_deletSchedule).performClick();
        view(main, R.id.btn_delete).performClick();
        // After the bulk delete the list shows 0 slots and a success message.
        await(() -> texts(current(main).getView()).contains("0 筆") && shown(main, "空位時段刪除成功"));
        assertEquals(0, slots("PKID0000000001").size());
    }

    @Test
    public void job48_limitMyLotToAHousehold() throws IOException {
        // A third phone signs in through the API first, so the backend knows it as a member and
        // accepts it as a household.
        String code = api("main_api/Login_v2.php", "cellphone", "0955000111").get("login_key").getAsString();
        api("main_api/LoginValidationCode.php", "login_key", code, "validation_code", Backend.smsCode("0955000111"));
        MainActivity main = lots(OWNER);
        row(main, 0, "信義共享停車場").findViewById(R.id.btnEditLot).performClick();
        await(() -> current(main) instanceof AddParkingLotFragmentV2 && ((AddParkingLotFragmentV2) current(main)).mMap != null);
        view(main, R.id.btnNext).performClick();
        // The households button stays disabled until the lot is limited to its community.
        assertFalse(view(main, R.id.btnEditHouseholds).isEnabled());
        view(main, R.id.ck_PlotOnlyCommunity).performClick();
        view(main, R.id.btnEditHouseholds).performClick();
        await(() -> current(main) instanceof ParkingLotsHouseholdListFragment);
        await(() -> texts(current(main).getView()).contains("尚無住戶資料"));
        menuAdd(main);
        // The add-household dialog's only text field takes the phone number.
        EditText phone = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        phone.setText("0955000111");
        tapInDialog(android.R.id.button1);
        await(() -> texts(current(main).getView()).contains("行動電話: 0955000111"));
        // The household is stored on the lot's households array.
        assertTrue(Lots.lot("PLID0000000001").getAsJsonArray("households").toString().contains("0955000111"));
    }

    @Test
    public void job48_unknownPhoneIsNotAddedAndAHouseholdCanBeRemoved() throws IOException {
        String code = api("main_api/Login_v2.php", "cellphone", "0955000111").get("login_key").getAsString();
        api("main_api/LoginValidationCode.php", "login_key", code, "validation_code", Backend.smsCode("0955000111"));
        MainActivity main = TestSupport.start();
        TestSupport.login(main, OWNER);
        JsonObject household = new JsonObject();
        household.addProperty("token", token(main));
        household.addProperty("m_pk_id", "PKID0000000002");
        household.addProperty("is_delete", "0");
        // Households are sent as m_cellphone_array, a JSON array, which the string-pairs form of
        // api cannot express.
        household.add("m_cellphone_array", JsonParser.parseString("[\"0955000111\"]"));
        // is_delete "0" adds the listed phones to space B2-02's households before the app opens
        // it.
        api("main_api/SetOnlySameCommunity.php", household);
        openLots(main);
        row(main, 1, "B2 / B2-02號").findViewById(R.id.btnEditSpace).performClick();
        await(() -> current(main) instanceof AddParkingSpaceFragmentV2);
        view(main, R.id.ckOnlyCommunity).performClick();
        view(main, R.id.btnEditHouseholds).performClick();
        await(() -> current(main) instanceof ParkingLotsHouseholdListFragment && texts(current(main).getView()).contains("行動電話: 0955000111"));

        menuAdd(main);
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("0977000000");
        tapInDialog(android.R.id.button1);
        // A phone that is not a member is refused with a toast; the dialog that follows is
        // dismissed with its negative button.
        await(() -> "系統找不到該會員，請確認該會員是否成為易停網會員".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialogTexts().contains("請新增住戶停單"));
        tapInDialog(android.R.id.button2);

        // The list now holds one household, so the first delete button is that one's.
        current(main).getView().findViewById(R.id.btn_delete_Household).performClick();
        tapInDialog(android.R.id.button1);
        await(() -> !texts(current(main).getView()).contains("行動電話: 0955000111"));
        // Removing it empties the space's households array in the backend.
        assertEquals(0, Lots.space("PKID0000000002").getAsJsonArray("households").size());
    }

    @Test
    public void job49_evaluationsOfMyLotAndOfMySpace() throws IOException {
        // a driver evaluated a booking of B2-02 (job 35) on another phone
        String code = api("main_api/Login_v2.php", "cellphone", NEW_MEMBER).get("login_key").getAsString();
        String driver = api("main_api/LoginValidationCode.php", "login_key", code, "validation_code", Backend.smsCode(NEW_MEMBER)).get("token").getAsString();
        // A booking of B2-02 for the driver, which the driver then evaluates with a score of 10.
        String booking = stubs.backend.Payments.addBooking(NEW_MEMBER, "PKID0000000002", "1", "2030-01-02 10:00", "2030-01-02 12:00", "ABC-1234", true);
        api("main_api/AddMemberEvaluation.php", "token", driver, "booking_id", booking, "score", "10", "evalution", "很好停");

        MainActivity main = lots(OWNER);
        // (8 + 6 + 10) / 3 out of 10: 4 stars
        assertTrue(texts(row(main, 0, "信義共享停車場").findViewById(R.id.tv_Evaluation_score)).contains("4.0"));
        row(main, 0, "信義共享停車場").findViewById(R.id.linear_Status).performClick();
        // The lot's list holds the evaluations of both its spaces, three in all.
        await(() -> current(main) instanceof EvaluationFragment && texts(current(main).getView()).size() == 3);
        // Each row shows the score out of 10 halved as stars, so 10 gives 5.0, 6 gives 3.0 and 8
        // gives 4.0; the new evaluation comes first.
        assertEquals(asList("★ 5.0  很好停", "★ 3.0  入口有點難找", "★ 4.0  車位好停，管理員很親切"), texts(current(main).getView()));
        // Pops back to the lots screen so its rows can be tapped again.
        main.getSupportFragmentManager().popBackStackImmediate();

        row(main, 1, "B2 / B2-02號").findViewById(R.id.linear_Status).performClick();
        await(() -> current(main) instanceof EvaluationFragment && texts(current(main).getView()).size() == 2);
        // The space's list holds only B2-02's two evaluations.
        assertEquals(asList("★ 5.0  很好停", "★ 3.0  入口有點難找"), texts(current(main).getView()));
    }

    /**
     * Depth-first search in child order: returns the first EditText found, or null when the tree
     * holds none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
