/*
 * Drives the member flows end to end through MainActivity against the stub backend: logging in,
 * the member page, profile, push, bank, invoice, card and wallet settings, vehicles, referrals and
 * point gifts. Each test starts a fresh backend and activity, acts through taps on real views, and
 * waits on fragments, dialogs or texts. It then checks both the stored account record and what the
 * screen shows. Shared helpers open pages and dialogs in the order the app needs, and some tests
 * switch payment on through Billing.paid. The teardown resets every static that a test may change.
 */
package com.app.uparking.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.CustomUI.CustomPayFragment;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.GamaPayVerifyFragment;
import com.app.uparking.Login.LoginFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.MemberGovVip.MemberGovVipAreaCountryFragment;
import com.app.uparking.Member.MemberGovVip.VipDescriptionWebViewFragment;
import com.app.uparking.Member.ModifyUserEdit.BankUIFragment;
import com.app.uparking.Member.ModifyUserEdit.EditNotifiFragment;
import com.app.uparking.Member.ModifyUserEdit.EditUserInfoFragment;
import com.app.uparking.MemberRecord.MemberRecordFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.TestSupport;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Account;
import stubs.backend.Backend;
import stubs.backend.Vehicles;
import stubs.billing.Billing;

import io.card.payment.CardIOActivity;

/** Jobs 6–18: logging in, the member page and the account settings it opens, referrals and gifts of points. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * The phone used for most logins; stored() always reads this account from the backend stub.
     */
    static final String PHONE = "0912345678";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Each test gets its own activity on top of a freshly prepared backend.
        main = TestSupport.start();
    }

    @After
    public void tearDown() {
        // The app keeps these in statics for its whole process, which the tests share: a failed back-door attempt
        // leaves its flag set, and the invoice dialog is built once.
        UparkingConst.isBackDoorLogin = false;
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Tests that need payments set this to true, so it goes back to false for the next test.
        Billing.paid = false;
        ReflectionHelpers.setStaticField(ElectronicInvoicesUI.class, "dialog", null);
    }

    /** Opens the member page from the drawer. */
    ModifyUserInfoFragment memberPage() {
        main.findViewById(R.id.nav_member).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment && TestSupport.current(main).getView() != null);
        return (ModifyUserInfoFragment) TestSupport.current(main);
    }

    /**
     * Assumes a dialog has already been shown, since the latest dialog would otherwise be null.
     * Its decor view covers custom layouts as well as alert buttons.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void awaitDialog(String text) {
        TestSupport.await(() -> TestSupport.dialogTexts().contains(text));
    }

    /**
     * Returns the backend's record for PHONE. The account-closing test expects null after the
     * account is closed.
     */
    static JsonObject stored() {
        return Account.of(PHONE);
    }

    /**
     * Depth-first search that returns the first EditText in child order. It returns null when the
     * tree has none, for example when a dialog's password field was never inflated.
     */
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
        // The login leaves the phone both in the saved member info and in the drawer's name label.
        TestSupport.login(main, PHONE);
        assertEquals(PHONE, UparkingUtil.GetMemberInfo(main).getCellphone());
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_member_name)).getText().toString().trim());
    }

    @Test
    public void job6_backDoorPasswordLogsInExistingMember() {
        TestSupport.login(main, PHONE);
        // The back door is reached from the login screen, so the member first logs out. Because
        // the account was made by the earlier login, the password finds an existing member.
        logOut();
        ((EditText) main.findViewById(R.id.edit_inputMob)).setText(PHONE);
        backDoor(Backend.seed.get("debug_password").getAsString());
        // The token starts empty and is filled only after the back-door login, so the wait lasts
        // until a real token is there.
        TestSupport.await(() -> TestSupport.current(main) instanceof BookingMapFragment && !main.memberInfo.getToken().equals(""));
        assertEquals(stored().get("token").getAsString(), main.memberInfo.getToken());
    }

    @Test
    public void job6_backDoorNeedsThePasswordAndAMember() {
        // No one has logged in, so the member item leads to the login page and the account for
        // PHONE does not exist yet.
        main.findViewById(R.id.nav_member).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.edit_inputMob)).setText(PHONE);
        // A wrong password is refused first. The right one is then refused too, because no member
        // has that phone.
        backDoor("1357");
        awaitDialog("密碼錯誤");
        backDoor(Backend.seed.get("debug_password").getAsString());
        awaitDialog("查無此會員");
        assertTrue(TestSupport.current(main) instanceof LoginFragment);
    }

    /** More than 10 taps on the title, then the password. */
    void backDoor(String password) {
        // Eleven taps, one more than the ten the prompt needs, so the password dialog is sure to
        // open.
        for (int i = 0; i < 11; i++) main.findViewById(R.id.title_tv).performClick();
        awaitDialog("請輸入密碼");
        findEdit(dialog()).setText(password);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void logOut() {
        memberPage();
        main.findViewById(R.id.bnt_Logout).performClick();
        awaitDialog("是否登出?");
        // Confirming the logout leaves the login page in the container, which the wait below
        // checks for.
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment && TestSupport.current(main).getView() != null);
    }

    @Test
    public void job8_logOutForgetsTheMember() {
        TestSupport.login(main, PHONE);
        logOut();
        // Logging out removes the saved member data and shows the guest name, but it does not
        // delete the account.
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
        // The confirmation is replaced by a second dialog asking for the phone. The wait lasts
        // until that dialog's input exists.
        TestSupport.await(() -> dialog().findViewById(R.id.txt_Inputedit) != null);
        ((EditText) dialog().findViewById(R.id.txt_Inputedit)).setText(phone);
        // btn_2 submits the re-entered number. It must match the logged-in phone, and the refusal
        // test types another number.
        dialog().findViewById(R.id.btn_2).performClick();
    }

    @Test
    public void job8_closeAccountAfterReenteringThePhone() {
        TestSupport.login(main, PHONE);
        String oldToken = main.memberInfo.getToken();
        closeAccount(PHONE);
        TestSupport.await(() -> TestSupport.current(main) instanceof LoginFragment);
        // The account is gone from the backend, so the next login with the same phone makes a new
        // member with a different token.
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
        // After the refusal the member page stays open and the stored token still matches the one
        // on the phone.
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
        // Set before choosing so that the listener reacts the way it does to a tap. The teardown
        // clears the property again.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Selects every matching position, so the last match wins. If the item is missing, nothing
        // is selected and the assert below fails.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        // An always-true wait is used as a pause, so the listener's follow-up, such as filling the
        // area list after a city is chosen, can run before the check.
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
        // Choosing male is expected to store sex as "0".
        page.findViewById(R.id.togge_male).performClick();
        select(page.findViewById(R.id.spinner_City), "新北市");
        // The area spinner is chosen only after the city, because its items depend on the chosen
        // city.
        select(page.findViewById(R.id.spinner_Area), "板橋區");
        ((EditText) page.findViewById(R.id.txt_Address)).setText("文化路一段1號");
        page.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> snackbars(main).contains("更新成功"));
        assertEquals("小明", stored().get("first_name").getAsString());
        // As the asserts show, the city is stored as address_city, the area as address_line1 and
        // the street as address_line3.
        assertEquals("0", stored().get("sex").getAsString());
        assertEquals("新北市", stored().get("address_city").getAsString());
        assertEquals("板橋區", stored().get("address_line1").getAsString());
        assertEquals("文化路一段1號", stored().get("address_line3").getAsString());

        View member = memberPage().getView();
        // The member page joins last name then first name, so "王" plus "小明" gives "王小明". The email
        // shows with a suffix while it is unverified.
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

    /**
     * Joins every text in the window with newlines, so contains() matches snackbar messages as
     * well as any other text on screen.
     */
    static String snackbars(MainActivity main) {
        return String.join("\n", TestSupport.texts(main.getWindow().getDecorView()));
    }

    @Test
    public void job10_pushSettingsAreStoredAndShownAgain() {
        TestSupport.login(main, PHONE);
        memberPage();
        main.findViewById(R.id.btn_Notification).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof EditNotifiFragment && TestSupport.current(main).getView() != null);
        CheckBox remind = main.findViewById(R.id.ck_is_bind_card_remind);
        // The reminder box starts checked; one click clears it, and only that flag becomes 0 on
        // the server.
        assertTrue(remind.isChecked());
        remind.performClick();
        main.findViewById(R.id.btnSave).performClick();
        awaitDialog("推播通知設定已變更");
        assertEquals(0, stored().getAsJsonObject("push_setting").get("is_bind_card_remind").getAsInt());
        // An untouched flag keeps its value of 1, showing the save sends all flags and not just
        // the changed one.
        assertEquals(1, stored().getAsJsonObject("push_setting").get("is_booked_success").getAsInt());

        memberPage();
        main.findViewById(R.id.btn_Notification).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof EditNotifiFragment && TestSupport.current(main).getView() != null);
        assertFalse(((CheckBox) main.findViewById(R.id.ck_is_bind_card_remind)).isChecked());
        // Only the testers' phones have the button that uploads the push key.
        assertEquals(View.GONE, main.findViewById(R.id.btn_update_push_token).getVisibility());
    }

    @Test
    public void job10_pushKeyNeedsATokenFromFirebase() {
        // The login uses a tester phone from the app's own string resources, which makes the
        // push-key button visible.
        String tester = main.getString(R.string.androidLukePhone);
        TestSupport.login(main, tester);
        memberPage();
        main.findViewById(R.id.btn_Notification).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof EditNotifiFragment && TestSupport.current(main).getView() != null);
        // Firebase gives no token here (no Google Play services), so the server gets an empty key and refuses it.
        main.findViewById(R.id.btn_update_push_token).performClick();
        awaitDialog("推播金鑰不可為空");
        // The refused key is never written, so the account has no push_key field.
        assertFalse(Account.of(tester).has("push_key"));
    }

    void bankPage() {
        memberPage();
        main.findViewById(R.id.btn_BlankData).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof BankUIFragment && TestSupport.current(main).getView() != null);
    }

    @Test
    public void job11_bankAccountIsStoredAndShown() {
        TestSupport.login(main, PHONE);
        bankPage();
        ((Spinner) main.findViewById(R.id.spinner_bank)).setSelection(4);
        ((EditText) main.findViewById(R.id.txtAccountNo)).setText("123456789012");
        main.findViewById(R.id.btnSaveCreditCard).performClick();
        awaitDialog("儲存成功");
        assertEquals("008 華南商業銀行", stored().get("m_ba_bank_name").getAsString());
        assertEquals("123456789012", stored().get("m_ba_account").getAsString());
        View page = memberPage().getView();
        assertEquals("008 華南商業銀行", ((TextView) page.findViewById(R.id.tv_Blank_code)).getText().toString());
        assertEquals("123456789012", ((TextView) page.findViewById(R.id.tv_Blank_account)).getText().toString());
        bankPage();
        // Reopening the bank page selects the saved bank again.
        assertEquals("008 華南商業銀行", ((Spinner) main.findViewById(R.id.spinner_bank)).getSelectedItem());
    }

    @Test
    public void job11_bankAccountNeedsANumber() {
        TestSupport.login(main, PHONE);
        bankPage();
        // Saving with the account number left empty fails, and the stored account stays empty.
        main.findViewById(R.id.btnSaveCreditCard).performClick();
        awaitDialog("儲存失敗");
        assertEquals("", stored().get("m_ba_account").getAsString());
    }

    View invoiceDialog() {
        memberPage();
        main.findViewById(R.id.btn_ElectronicReceipt).performClick();
        // The invoice dialog counts as open only once it is showing and its carrier radio button
        // is inflated.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog().findViewById(R.id.rd_Cellphone) != null);
        return dialog();
    }

    @Test
    public void job12_mobileBarcodeCarrierIsStoredForTheMember() {
        TestSupport.login(main, PHONE);
        View dialog = invoiceDialog();
        dialog.findViewById(R.id.rd_Cellphone).performClick();
        ((EditText) dialog.findViewById(R.id.edit_Cellphone)).setText("/AB12345");
        dialog.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> stored().has("InvoiceSetting"));
        JsonObject invoice = stored().getAsJsonObject("InvoiceSetting");
        // Choosing the mobile barcode carrier is expected to store type "3" with the typed code
        // and the member's phone.
        assertEquals("3", invoice.get("CarruerType").getAsString());
        assertEquals("/AB12345", invoice.get("CarruerNum").getAsString());
        assertEquals(PHONE, invoice.get("CustomerPhone").getAsString());
        assertEquals("手機條碼載具", ((TextView) main.findViewById(R.id.tv_ElectronicType)).getText().toString());
        // Kept per member on the phone too: the member page shows it next time.
        assertTrue(main.settings.contains("ELECTRONIC_INVOICE_" + main.memberInfo.getMember_id()));
        assertEquals("手機條碼載具", ((TextView) memberPage().getView().findViewById(R.id.tv_ElectronicType)).getText().toString());
    }

    @Test
    public void job12_savingTheRestoredCarrierKeepsItsName() {
        TestSupport.login(main, PHONE);
        View dialog = invoiceDialog();
        dialog.findViewById(R.id.rd_Cellphone).performClick();
        ((EditText) dialog.findViewById(R.id.edit_Cellphone)).setText("/AB12345");
        dialog.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> stored().has("InvoiceSetting") && !ShadowDialog.getLatestDialog().isShowing());
        // another option looked at, then cancelled; the saved carrier is then saved again as restored
        invoiceDialog().findViewById(R.id.rd_Donation).performClick();
        dialog().findViewById(R.id.btnCancel).performClick();
        invoiceDialog().findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手機條碼載具", ((TextView) main.findViewById(R.id.tv_ElectronicType)).getText().toString());
    }

    @Test
    public void job12_badBarcodeKeepsTheDialogOpen() {
        TestSupport.login(main, PHONE);
        View dialog = invoiceDialog();
        dialog.findViewById(R.id.rd_Cellphone).performClick();
        ((EditText) dialog.findViewById(R.id.edit_Cellphone)).setText("AB12345");
        dialog.findViewById(R.id.btnSave).performClick();
        // The check happens on the click itself, so the toast and the still-open dialog can be
        // asserted without waiting.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("請帶固定長度為 8"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a tax ID whose check digit is wrong
        dialog.findViewById(R.id.rd_CustomerIdentifier).performClick();
        ((EditText) dialog.findViewById(R.id.edit_CustomerIdentifier)).setText("53021589");
        ((EditText) dialog.findViewById(R.id.edit_Companyhead)).setText("信義商行");
        ((EditText) dialog.findViewById(R.id.edit_CompanyAddr)).setText("信義路五段7號");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("請填寫正確的統一編號", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A short pause so that any request the failed saves might have sent would have arrived
        // before the stored record is checked.
        TestSupport.await(() -> true);
        assertFalse(stored().has("InvoiceSetting"));
    }

    /** From the member page: 信用卡, then the card typed into card.io's form. */
    RecyclerView addCard() {
        memberPage();
        main.findViewById(R.id.btn_CreditCard).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof CustomPayFragment && TestSupport.current(main).getView() != null);
        // The card page starts the card form for a result. The test captures that intent and
        // answers it with a typed card instead of a scan.
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), form.getComponent().getClassName());
        Intent typed = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new io.card.payment.CreditCard("4242424242424242", 12, 2030, "123", null, null));
        // Handing back RESULT_OK with a scan result adds the card, and the list then shows it
        // masked down to its last four digits, 4242.
        shadowOf(main).receiveResult(form, Activity.RESULT_OK, typed);
        RecyclerView cards = main.findViewById(R.id.recycler_creditcard);
        TestSupport.await(() -> cards.getChildCount() == 1);
        assertTrue(TestSupport.texts(cards).contains("xxxx-xxxx-xxxx-4242"));
        // The list goes to the server (encrypted), and the member is read again.
        TestSupport.await(() -> main.memberInfo.getM_credit_card().equals(stored().get("m_credit_card").getAsString()));
        return cards;
    }

    /** Adds a card and picks it to bind (payment made available by the test). */
    void bindCard() {
        // Tapping the only card binds it. With payment switched on, the member page then shows the
        // last four digits as bound and the server flag becomes 1.
        addCard().getChildAt(0).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment
                && ((TextView) main.findViewById(R.id.txt_showbindingcard)).getText().toString().equals("末四碼4242 - 綁定中"));
        assertEquals(1, stored().get("m_tappay_is_bind").getAsInt());
    }

    @Test
    public void job13_bindingACardFailsWhilePaymentIsUnavailable() {
        TestSupport.login(main, PHONE);
        RecyclerView cards = addCard();
        cards.getChildAt(0).performClick();
        // With Billing.paid false the bind fails with the payment message, and both the server
        // flag and the page stay unbound.
        TestSupport.await(() -> snackbars(main).contains("Payment is unavailable here"));
        assertEquals(0, stored().get("m_tappay_is_bind").getAsInt());
        assertEquals("未綁定信用卡", ((TextView) main.findViewById(R.id.txt_showbindingcard)).getText().toString());
    }

    @Test
    public void job13_bindAndUnbindACard() {
        Billing.paid = true;
        TestSupport.login(main, PHONE);
        bindCard();

        main.findViewById(R.id.btn_CreditCard).performClick();
        // Tapping the card button while a card is bound asks to unbind, and confirming clears the
        // server flag.
        awaitDialog("您確認要解除信用卡綁定。");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> stored().get("m_tappay_is_bind").getAsInt() == 0);
        TestSupport.await(() -> snackbars(main).contains("解除綁定成功"));
        assertEquals("未綁定信用卡", ((TextView) main.findViewById(R.id.txt_showbindingcard)).getText().toString());
    }

    @Test
    public void job13_deleteASavedCard() {
        TestSupport.login(main, PHONE);
        RecyclerView cards = addCard();
        // A long press, not a tap, asks to delete the card. Confirming empties both the list and
        // the cards saved on the phone for this member.
        cards.getChildAt(0).performLongClick();
        awaitDialog("是否刪除該信用卡？");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> cards.getChildCount() == 0);
        assertTrue(UparkingUtil.GetCredirCards(main, main.memberInfo.getMember_id()).isEmpty());
    }

    @Test
    public void job14_bindAndUnbindLinePay() {
        TestSupport.login(main, PHONE);
        memberPage();
        // Unpaid, the phone still has LINE: the prime fails and the app says so.
        main.findViewById(R.id.btnLINE_Pay).performClick();
        // The binding dialog is kept, because the failure dialog opens on top of it and is closed
        // first.
        View binding = dialog();
        assertTrue(TestSupport.texts(binding).contains("綁定提醒"));
        awaitDialog("GetPrime failed , status = -1, msg : Payment is unavailable here");
        dialog().findViewById(R.id.btn_ok).performClick();
        binding.findViewById(R.id.btn_cancel).performClick();
        // The failed attempt must leave the wallet unbound on the server.
        assertEquals("0", stored().get("m_linepay_is_bind").getAsString());

        Billing.paid = true;
        main.findViewById(R.id.btnLINE_Pay).performClick();
        awaitDialog("綁定提醒");
        // Pause so the prime request can finish before the bind is confirmed.
        TestSupport.await(() -> true);
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent[] page = new Intent[1];
        TestSupport.await(() -> (page[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        // The confirmation opens the wallet's bind page with a prime in its query. The server
        // marks the wallet bound before the member comes back.
        assertTrue(page[0].getDataString().startsWith("https://wallet.example/linepay/bind?prime="));
        assertEquals("1", stored().get("m_linepay_is_bind").getAsString());
        // LINE Pay sends the member back to the app.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(Intent.ACTION_VIEW, Uri.parse("uparking://startup/?status=0"))));
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment && TestSupport.current(main).getView() != null
                && ((TextView) main.findViewById(R.id.txt_linepay)).getText().toString().equals("LINE Pay 綁定中"));

        main.findViewById(R.id.btnLINE_Pay).performClick();
        awaitDialog("你確定要解除綁定 LINE Pay 功能 ?");
        // In this confirmation the neutral button is the one that unbinds.
        dialog().findViewById(R.id.btn_neutral).performClick();
        TestSupport.await(() -> stored().get("m_linepay_is_bind").getAsString().equals("0"));
        TestSupport.await(() -> ((TextView) main.findViewById(R.id.txt_linepay)).getText().toString().equals("LINE Pay 付款綁定(未綁定)"));
    }

    View gamaPayPage() {
        memberPage();
        // The row is shown only to tester phones; the other wallet test checks that it is hidden
        // for PHONE.
        View row = main.findViewById(R.id.custom_GamaPay);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof GamaPayVerifyFragment && TestSupport.current(main).getView() != null);
        return TestSupport.current(main).getView();
    }

    /** Logs the tester in and has GamaPay send a code for account GP0911222333; the page it was asked on. */
    View gamaPayCodeSent(String tester) {
        TestSupport.login(main, tester);
        View page = gamaPayPage();
        ((EditText) page.findViewById(R.id.ed_GamaPayID)).setText("GP0911222333");
        page.findViewById(R.id.push_verify).performClick();
        // The backend stub records the code it sent, and the wait lasts until that code exists.
        TestSupport.await(() -> Account.gamaPayCode("GP0911222333") != null);
        return page;
    }

    @Test
    public void job14_gamaPayIsBoundWithTheCodeItSent() {
        String tester = main.getString(R.string.androidRickyPhone);
        View page = gamaPayCodeSent(tester);
        ((EditText) page.findViewById(R.id.ed_verify)).setText(Account.gamaPayCode("GP0911222333"));
        page.findViewById(R.id.btn_Bind).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment);
        assertEquals("GP0911222333", Account.of(tester).get("m_gamapay_id").getAsString());
        assertEquals("GAMA PAY 綁定中", TestSupport.texts(memberPage().getView().findViewById(R.id.custom_GamaPay)).get(0));
        // Opened again, the page unbinds the account it shows.
        View again = gamaPayPage();
        assertEquals("GP0911222333", ((EditText) again.findViewById(R.id.ed_GamaPayID)).getText().toString());
        // Opened again, the page shows the bound account id and its button unbinds.
        assertEquals("解除綁定", ((Button) again.findViewById(R.id.btn_Bind)).getText().toString());
    }

    @Test
    public void job14_gamaPayRefusesAWrongCodeAndIsHiddenFromMembers() {
        String tester = main.getString(R.string.androidRickyPhone);
        View page = gamaPayCodeSent(tester);
        // Chooses a code sure to differ from the one sent: "1111" if the sent code is "0000", and
        // "0000" otherwise.
        String wrong = Account.gamaPayCode("GP0911222333").equals("0000") ? "1111" : "0000";
        ((EditText) page.findViewById(R.id.ed_verify)).setText(wrong);
        page.findViewById(R.id.btn_Bind).performClick();
        TestSupport.await(() -> ShadowToast.showedToast("驗證失敗驗證碼錯誤"));
        assertEquals("", Account.of(tester).get("m_gamapay_id").getAsString());

        logOut();
        // PHONE is not one of the tester phones, so the wallet row is hidden for this member.
        TestSupport.login(main, PHONE);
        memberPage();
        assertEquals(View.GONE, main.findViewById(R.id.custom_GamaPay).getVisibility());
    }

    @Test
    public void job15_autoRenewVipAndAutoBuyPoints() {
        Billing.paid = true;
        TestSupport.login(main, PHONE);
        bindCard();
        // Auto renewal needs a bound card, which bindCard has just provided.
        main.findViewById(R.id.ch_AutoLevelVip).performClick();
        TestSupport.await(() -> stored().get("m_is_auto_buy_vip_enable").getAsInt() == 1);

        main.findViewById(R.id.ch_AutoPayForParkingPoint).performClick();
        TestSupport.await(() -> dialog().findViewById(R.id.edit_amout) != null);
        View amount = dialog();
        ((EditText) amount.findViewById(R.id.edit_amout)).setText("50");
        amount.findViewById(R.id.btn_turn_point).performClick();
        // 50 is outside the accepted amount and is refused without changing the flag. 500 is then
        // accepted and stored as the amount.
        awaitDialog("請輸入正確的額度範圍");
        assertEquals(0, stored().get("m_is_auto_buy_point_enable").getAsInt());
        dialog().findViewById(R.id.btn_ok).performClick();
        ((EditText) amount.findViewById(R.id.edit_amout)).setText("500");
        amount.findViewById(R.id.btn_turn_point).performClick();
        TestSupport.await(() -> stored().get("m_is_auto_buy_point_enable").getAsInt() == 1);
        assertEquals("500", stored().get("m_vip_auto_buy_point").getAsString());
        TestSupport.await(() -> ((TextView) main.findViewById(R.id.ch_AutoPayForParkingPoint)).getText().toString().equals("自動購買停車點數：500點"));
    }

    @Test
    public void job15_autoRenewNeedsABoundCardAndUpgradeGoesToPayment() {
        TestSupport.login(main, PHONE);
        memberPage();
        CheckBox vip = main.findViewById(R.id.ch_AutoLevelVip);
        // Without a bound card the box unchecks itself and the server flag stays 0.
        vip.performClick();
        awaitDialog("請先至付款設定區綁定信用卡，才可使用此功能");
        assertFalse(vip.isChecked());
        assertEquals(0, stored().get("m_is_auto_buy_vip_enable").getAsInt());
        dialog().findViewById(R.id.btn_cancel).performClick();

        main.findViewById(R.id.img_vip_description).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof VipDescriptionWebViewFragment && TestSupport.current(main).getView() != null);
        // The description page loads the link from the app's resources, and its activate button
        // leads through the invoice dialog to payment.
        assertEquals(main.getString(R.string.gov_aouto_pay_link), shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        main.findViewById(R.id.btnActivate).performClick();
        awaitDialog("發票資訊");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof PaymentTypeFragment);
        // The payment page receives its order as a string argument that names the VIP upgrade.
        assertTrue(TestSupport.current(main).getArguments().getString("BundleKeyObject").contains("升等VIP"));
    }

    void addVehicle(String no, String number) {
        main.findViewById(R.id.nav_vehicle).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberVehicleListFragment && TestSupport.current(main).getView() != null);
        main.findViewById(R.id.btn_add_vehicle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMyCarsNo)).setText(no);
        ((EditText) dialog.findViewById(R.id.txtMyCarsNumber)).setText(number);
        dialog.findViewById(R.id.btn_OK).performClick();
        // The wait lasts until the backend stub stores the vehicle, so later steps find it under
        // this member.
        TestSupport.await(() -> !Vehicles.of(main.memberInfo.getMember_id()).isEmpty());
    }

    void tapVehicle() {
        // The wait lasts until the list holds exactly the one vehicle added.
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberVehicleListFragment && ((ListView) main.findViewById(R.id.list_vehicle)).getCount() == 1);
        ListView list = main.findViewById(R.id.list_vehicle);
        // The item view is built from the adapter, so the click works even when the list has not
        // laid out any rows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void job16_autoPayOfRoadsideFeesNeedsACard() {
        TestSupport.login(main, PHONE);
        memberPage();
        main.findViewById(R.id.ch_is_auto_pay_gov_parking_fee).performClick();
        // Turning on automatic payment of roadside fees fails without a bound card, and the flag
        // stays 0.
        TestSupport.await(() -> snackbars(main).contains("設定失敗, 請先綁定信用卡"));
        assertEquals(0, stored().get("m_ve_is_auto_pay_gov_parking_fee").getAsInt());

        Billing.paid = true;
        bindCard();
        main.findViewById(R.id.ch_is_auto_pay_gov_parking_fee).performClick();
        TestSupport.await(() -> stored().get("m_ve_is_auto_pay_gov_parking_fee").getAsInt() == 1);

        // One vehicle's fees too, from the plate row.
        addVehicle("ABC", "1234");
        memberPage();
        main.findViewById(R.id.linear_bindLicensePlate).performClick();
        tapVehicle();
        // The prompt names the plate as the two typed parts joined by a dash, so "ABC" and "1234"
        // give ABC-1234.
        awaitDialog("車牌 ABC-1234 是否同意自動扣繳停車費？");
        dialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.await(() -> Vehicles.of(main.memberInfo.getMember_id()).get(0).get("is_allow_24tps_auto_pay").getAsString().equals("1"));
        // Agreeing for one vehicle sets the flag on the vehicle record and also on the member
        // record.
        assertEquals(1, stored().get("is_allow_24tps_auto_pay").getAsInt());
    }

    @Test
    public void job16_vipChoosesTheCitiesOfAVehicle() {
        // A far-future VIP expiry on the seeded member makes this member VIP, which the city page
        // needs.
        Backend.seed.getAsJsonObject("member").addProperty("m_vip_expire_datetime", "2099-12-31 23:59:59");
        TestSupport.login(main, PHONE);
        addVehicle("ABC", "1234");
        memberPage();
        main.findViewById(R.id.btn_GovVipCitySelect).performClick();
        tapVehicle();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberGovVipAreaCountryFragment && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView cities = main.findViewById(R.id.recycler_view);
        // The first row is expected to be the Taipei toggle. A new vehicle starts with every city
        // off.
        ToggleButton taipei = cities.getChildAt(0).findViewById(R.id.toggle_gov_city);
        assertEquals("臺北市", taipei.getText().toString());
        // A new vehicle has no city yet.
        assertFalse(taipei.isChecked());
        taipei.performClick();
        main.findViewById(R.id.btnGovPayCountry).performClick();
        awaitDialog("您已完成縣市開通。");
        // Only the toggled city becomes 1; the other city flags stay 0.
        JsonObject chosen = Vehicles.of(main.memberInfo.getMember_id()).get(0).getAsJsonObject("vip_auto_gov_pay_country");
        assertEquals(1, chosen.get("m_vgvc_taipei_city").getAsInt());
        assertEquals(0, chosen.get("m_vgvc_new_taipei_city").getAsInt());
        assertEquals(0, chosen.get("m_vgvc_penghu_country").getAsInt());
        TestSupport.await(() -> TestSupport.current(main) instanceof ModifyUserInfoFragment);

        // Opened again, the vehicle's cities are as chosen.
        main.findViewById(R.id.btn_GovVipCitySelect).performClick();
        tapVehicle();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberGovVipAreaCountryFragment && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView again = main.findViewById(R.id.recycler_view);
        assertTrue(((ToggleButton) again.getChildAt(0).findViewById(R.id.toggle_gov_city)).isChecked());
        assertFalse(((ToggleButton) again.getChildAt(1).findViewById(R.id.toggle_gov_city)).isChecked());
    }

    @Test
    public void job16_citiesAreForVipMembers() {
        TestSupport.login(main, PHONE);
        memberPage();
        main.findViewById(R.id.btn_GovVipCitySelect).performClick();
        // A member without VIP is stopped by a dialog and stays on the member page.
        awaitDialog("您尚未升級VIP會員，無法使用此功能。");
        assertTrue(TestSupport.current(main) instanceof ModifyUserInfoFragment);
    }

    @Test
    public void job17_referredMembersAreListed() {
        TestSupport.login(main, PHONE);
        main.findViewById(R.id.nav_record).performClick();
        TestSupport.await(() -> TestSupport.current(main) instanceof MemberRecordFragment && TestSupport.current(main).getView() != null
                && ((ExpandableListView) main.findViewById(R.id.expandableListView_Parent_mmrecorder)).getExpandableListAdapter() != null);
        // The menu item only appears after the record page builds its toolbar menu, so the wait
        // comes before the item is triggered.
        TestSupport.await(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_recommende) != null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_recommende, 0);
        View page = TestSupport.current(main).getView();
        // The two referral IDs are expected from the backend's seeded data once the list has
        // loaded.
        TestSupport.await(() -> TestSupport.texts(page).contains("推薦ID: 100202"));
        assertTrue(TestSupport.texts(page).contains("推薦ID: 100201"));
        assertTrue(TestSupport.texts(page).contains("2"));
    }

    @Test
    public void job17_shareTheReferralCodeFromTheDrawer() {
        TestSupport.login(main, PHONE);
        main.findViewById(R.id.nav_share).performClick();
        Intent[] chooser = new Intent[1];
        // The share action starts a chooser, and the wait skips any other activity started first.
        TestSupport.await(() -> (chooser[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped send intent's text contains the member's m_sn.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.memberInfo.getM_sn()));
    }

    @Test
    public void job18_giftPointsToAnotherMember() {
        // The asserts expect both new accounts to start with the seeded 100 points, so a gift of
        // 30 leaves 100 - 30 = 70 and gives 100 + 30 = 130.
        Backend.seed.getAsJsonObject("member").addProperty("own_pd_point", 100);
        // The receiver must exist before it can get a gift, so its first login creates the
        // account.
        TestSupport.login(main, "0922333444");
        logOut();
        TestSupport.login(main, PHONE);
        giftPoints("0922333444", "30");
        TestSupport.await(() -> snackbars(main).contains("贈送成功"));
        assertEquals(70, stored().get("own_pd_point").getAsInt());
        assertEquals(130, Account.of("0922333444").get("own_pd_point").getAsInt());
        TestSupport.await(() -> ((TextView) main.findViewById(R.id.tv_parking_point)).getText().toString().equals("停車點數 : 70"));
    }

    void giftPoints(String phone, String points) {
        main.findViewById(R.id.nav_gift_point).performClick();
        // Waits for the second field, which shows the two-field gift dialog is in place.
        TestSupport.await(() -> dialog().findViewById(R.id.txt_Inputedit2) != null);
        ((EditText) dialog().findViewById(R.id.txt_Inputedit)).setText(phone);
        ((EditText) dialog().findViewById(R.id.txt_Inputedit2)).setText(points);
        dialog().findViewById(R.id.btn_2).performClick();
    }

    @Test
    public void job18_giftRules() {
        TestSupport.login(main, PHONE);
        giftPoints("0922333444", "30");
        // The receiver has never logged in, so no member is found. A gift to one's own phone is
        // refused as well.
        TestSupport.await(() -> snackbars(main).contains("查無此會員"));
        giftPoints(PHONE, "30");
        TestSupport.await(() -> snackbars(main).contains("不可贈送給自己"));
        logOut();
        TestSupport.login(main, "0922333444");
        giftPoints(PHONE, "30");
        // The newly made receiver has 0 points, so its gift of 30 fails for lack of points and
        // PHONE's balance stays at 0.
        TestSupport.await(() -> snackbars(main).contains("停車點數不足"));
        assertEquals(0, stored().get("own_pd_point").getAsInt());
    }
}
