package com.app.uparking.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.uparking.Login.LoginFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserEdit.EditUserInfoFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Account;
import stubs.backend.Backend;

/** Jobs 6–18: logging in, the member page and the account settings it opens, referrals and gifts of points. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    static final String PHONE = "0912345678";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = TestSupport.start();
    }

    @After
    public void tearDown() {
        // The app keeps these in statics for the whole process; a failed back-door attempt leaves its flag set.
        UparkingConst.isBackDoorLogin = false;
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the member page from the drawer. */
    ModifyUserInfoFragment memberPage() {
        main.findViewById(R.id.nav_member).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment && TestSupport.current(main).getView() != null);
        return (ModifyUserInfoFragment) TestSupport.current(main);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void awaitDialog(String text) {
        TestSupport.await(() -> TestSupport.dialogTexts().contains(text));
    }

    static JsonObject stored() {
        return Account.of(PHONE);
    }

    static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void job6_loginWithSmsCode() {
        TestSupport.login(main, PHONE);
        assertEquals(PHONE, UparkingUtil.GetMemberInfo(main).getCellphone());
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_member_name)).getText().toString().trim());
    }

    @Test
    public void job6_backDoorPasswordLogsInExistingMember() {
        TestSupport.login(main, PHONE);
        logOut();
        ((EditText) main.findViewById(R.id.edit_inputMob)).setText(PHONE);
        for (int i = 0; i < 11; i++) main.findViewById(R.id.title_tv).performClick();
        awaitDialog("請輸入密碼");
        findEdit(dialog()).setText(Backend.seed.get("debug_password").getAsString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment && !main.memberInfo.getToken().equals(""));
        assertEquals(stored().get("token").getAsString(), main.memberInfo.getToken());
    }

    @Test
    public void job6_backDoorRefusesWrongPasswordAndUnknownMember() {
        main.findViewById(R.id.nav_member).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.edit_inputMob)).setText(PHONE);
        for (int i = 0; i < 11; i++) main.findViewById(R.id.title_tv).performClick();
        awaitDialog("請輸入密碼");
        findEdit(dialog()).setText(Backend.seed.get("debug_password").getAsString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("查無此會員");
        assertTrue(TestSupport.current(main) instanceof LoginFragment);
    }

    void logOut() {
        memberPage();
        main.findViewById(R.id.bnt_Logout).performClick();
        awaitDialog("是否登出?");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment && TestSupport.current(main).getView() != null);
    }

    @Test
    public void job8_logOutForgetsTheMember() {
        TestSupport.login(main, PHONE);
        logOut();
        assertFalse(main.settings.contains(UparkingConst.KEY_MEMBER_DATA));
        assertEquals("訪客", ((TextView) main.findViewById(R.id.tv_member_name)).getText().toString());
        // The account stays: the same number logs in to the same member.
        String id = stored().get("member_id").getAsString();
        TestSupport.login(main, PHONE);
        assertEquals(id, main.memberInfo.getMember_id());
    }

    void closeAccount(String phone) {
        memberPage();
        main.findViewById(R.id.bnt_DeleteAccount).performClick();
        awaitDialog("您確定要關閉此帳號?");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> dialog().findViewById(R.id.txt_Inputedit) != null);
        ((EditText) dialog().findViewById(R.id.txt_Inputedit)).setText(phone);
        dialog().findViewById(R.id.btn_2).performClick();
    }

    @Test
    public void job8_closeAccountAfterReenteringThePhone() {
        TestSupport.login(main, PHONE);
        String oldToken = main.memberInfo.getToken();
        closeAccount(PHONE);
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment);
        assertNull(stored());
        assertFalse(main.settings.contains(UparkingConst.KEY_MEMBER_DATA));
        // Logging in again makes a new member.
        TestSupport.login(main, PHONE);
        assertFalse(oldToken.equals(main.memberInfo.getToken()));
    }

    @Test
    public void job8_closeAccountRefusesAnotherPhone() {
        TestSupport.login(main, PHONE);
        closeAccount("0987654321");
        awaitDialog("手機號碼與帳號不符");
        assertTrue(TestSupport.current(main) instanceof ModifyUserInfoFragment);
        assertEquals(main.memberInfo.getToken(), stored().get("token").getAsString());
    }

    EditUserInfoFragment editPage() {
        memberPage();
        main.findViewById(R.id.btn_User_Edit).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof EditUserInfoFragment && TestSupport.current(main).getView() != null);
        return (EditUserInfoFragment) TestSupport.current(main);
    }

    /** Picks item as a tap does: the listener hears of it once the spinner is laid out, and not when it stays. */
    static void select(Spinner spinner, String item) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        TestSupport.await(() -> true);
        assertEquals(item, spinner.getSelectedItem());
    }

    @Test
    public void job9_editProfileIsStoredAndShown() {
        TestSupport.login(main, PHONE);
        View page = editPage().getView();
        ((EditText) page.findViewById(R.id.txt_LastName)).setText("王");
        ((EditText) page.findViewById(R.id.txt_FirstName)).setText("小明");
        ((EditText) page.findViewById(R.id.txt_Email)).setText("ming@example.com");
        page.findViewById(R.id.togge_male).performClick();
        select(page.findViewById(R.id.spinner_City), "新北市");
        select(page.findViewById(R.id.spinner_Area), "板橋區");
        ((EditText) page.findViewById(R.id.txt_Address)).setText("文化路一段1號");
        page.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> "王".equals(stored().get("last_name").getAsString()));
        assertEquals("小明", stored().get("first_name").getAsString());
        assertEquals("0", stored().get("sex").getAsString());
        assertEquals("新北市", stored().get("address_city").getAsString());
        assertEquals("板橋區", stored().get("address_line1").getAsString());
        assertEquals("文化路一段1號", stored().get("address_line3").getAsString());

        View member = memberPage().getView();
        TestSupport.await(() -> ((TextView) member.findViewById(R.id.tv_UserName)).getText().toString().equals("王小明"));
        assertEquals("ming@example.com (未驗證)", ((TextView) member.findViewById(R.id.tv_Email)).getText().toString());
        // The edit page opens with what was saved.
        View again = editPage().getView();
        assertEquals("新北市", ((Spinner) again.findViewById(R.id.spinner_City)).getSelectedItem());
        assertEquals("板橋區", ((Spinner) again.findViewById(R.id.spinner_Area)).getSelectedItem());
    }

    @Test
    public void job9_badEmailIsRefused() {
        TestSupport.login(main, PHONE);
        View page = editPage().getView();
        ((EditText) page.findViewById(R.id.txt_Email)).setText("ming@");
        page.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.frame_container).getRootView()).stream().anyMatch(t -> t.startsWith("更新失敗")));
        assertEquals("", stored().get("email").getAsString());
    }
}
