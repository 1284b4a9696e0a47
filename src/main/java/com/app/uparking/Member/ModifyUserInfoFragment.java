/*
 * Builds the signed-in member's account page, covering profile and bank data, vehicle, credit-card
 * binding, automatic VIP and point purchase, invoice type, logout and account closing.
 * onCreateView binds the views, opens the "LOGIN" preferences, reads the promo argument and wires
 * the fixed click handlers. onResume then reloads the stored MemberInfo and calls initUIData,
 * which fills labels and check boxes, attaches the toggle listeners and handles a returning
 * 3D-verification link. Card binding runs from CustomPayFragment through onCompeletd or
 * onActivityResult into startTapPaySetting, which gets a TapPay prime that BindingCardSucess sends
 * to the server. State is shared through static fields of UparkingConst and the MemberInfo kept by
 * UparkingUtil, and nearly every path casts getActivity() to MainActivity, so the fragment must be
 * hosted there while attached.
 */
package com.app.uparking.Member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.BindingCreditCardApi;
import com.app.uparking.API.GetMemberInfoApi;
import com.app.uparking.API.LoginApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.CreditCardListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.Controller.UparkingController;
import com.app.uparking.CreditCardObject.CreditCard;
import com.app.uparking.CustomUI.CustomBindLinePay;
import com.app.uparking.CustomUI.CustomGamaPay;
import com.app.uparking.CustomUI.CustomPayFragment;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.CustomUI.ElectronicInvoicesUI;
import com.app.uparking.DAO.BundleApiRequestKeyObject;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.Enum.UparkingSelectPayType;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.MemberGovVip.VipDescriptionWebViewFragment;
import com.app.uparking.Member.ModifyUserEdit.BankUIFragment;
import com.app.uparking.Member.ModifyUserEdit.EditUserInfoFragment;
import com.app.uparking.MemberLevel.EletronicInboicesListener;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.ParkingSpaceBookingManagement.PaymentTypeFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.app.uparking.Vehicle.MemberVehicleListFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;
import tech.cherri.tpdirect.callback.TPDCardGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Implements OnKeyListener so the focused root view can route the back key to the back image, and
 * CreditCardListener so the shared payFragment can report which stored card was chosen or failed.
 */
public class ModifyUserInfoFragment extends Fragment implements View.OnKeyListener, CreditCardListener {
    public static final String TAG = "MODIFYUSERINFO";
    /**
     * Created lazily by getRequestQueue on first use and reused after that.
     */
    RequestQueue requestQueue;
    /**
     * Inflated layout; it also takes focus so that onKey receives hardware key events.
     */
    View rootView;

    @BindView(R.id.image_back)
    ImageView image_back;
    @BindView(R.id.btn_User_Edit)
    LinearLayout btn_User_Edit;
    @BindView(R.id.btn_BlankData)
    LinearLayout btn_BlankData;
    @BindView(R.id.btn_CreditCard)
    LinearLayout btn_CreditCard;
    @BindView(R.id.btn_SelectCar)
    LinearLayout btn_SelectCar;
    @BindView(R.id.btn_Notification)
    LinearLayout btn_Notification;
    /**
     * Tapping this label more than 20 times switches the API domain; see the handler in
     * initUIData.
     */
    @BindView(R.id.tv_backdoor)
    TextView tv_backdoor;
    @BindView(R.id.bnt_DeleteAccount)
    AppCompatButton bnt_DeleteAccount;
    @BindView(R.id.txt_card_date)
    TextView txt_card_date;
    @BindView(R.id.txt_card_number)
    TextView txt_card_number;
    @BindView(R.id.tv_UserName)
    TextView tv_UserName;
    @BindView(R.id.btn_addCard)
    LinearLayout btn_addCard;
    @BindView(R.id.btn_vip_payment)
    LinearLayout btn_vip_payment;
    @BindView(R.id.btn_GovVipCitySelect)
    LinearLayout btn_GovVipCitySelect;
    @BindView(R.id.tv_GovVipCitySelect)
    TextView tv_GovVipCitySelect;
    @BindView(R.id.bnt_Logout)
    AppCompatButton btnLogOut;
    /**
     * Its text doubles as binding state: the btn_CreditCard handler checks whether it contains
     * "未綁定" to choose between binding and unbinding.
     */
    @BindView(R.id.txt_showbindingcard)
    TextView txt_showbindingcard;
    @BindView(R.id.tv_Email)
    TextView tv_Email;
    @BindView(R.id.tv_plateNo)
    TextView tv_plateNo;
    @BindView(R.id.tv_user_id)
    TextView tv_user_id;
    @BindView(R.id.tv_versionName)
    TextView tv_versionName;
    @BindView(R.id.tv_VipExpireDateTime)
    TextView tv_VipExpireDateTime;
    @BindView(R.id.linear_bindLicensePlate)
    LinearLayout linear_bindLicensePlate;
    @BindView(R.id.linear_is_allow_24tps_auto_pay)
    LinearLayout linear_is_allow_24tps_auto_pay;
    @BindView(R.id.ch_is_allow_24tps_auto_pay)
    CheckBox ch_is_allow_24tps_auto_pay;
    @BindView(R.id.ch_is_auto_pay_gov_parking_fee)
    CheckBox ch_is_auto_pay_gov_parking_fee;
    /**
     * Shares clickCount with tv_backdoor, so taps on either label add to the same counter.
     */
    @BindView(R.id.back_door_new_domain)
    TextView back_door_new_domain;
    @BindView(R.id.btn_ElectronicReceipt)
    LinearLayout btn_ElectronicReceipt;
    @BindView(R.id.tv_ElectronicType)
    TextView tv_ElectronicType;


    @BindView(R.id.linear_isAdmin_showNtifi)
    LinearLayout linear_isAdmin_showNtifi;
    @BindView(R.id.img_vip_description)
    ImageView img_vip_description;
    /**
     * Shown in onResume only when the member's cellphone matches one of four numbers read from
     * string resources.
     */
    @BindView(R.id.custom_GamaPay)
    CustomGamaPay custom_GamaPay;
    @BindView(R.id.custom_LINEPay)
    CustomBindLinePay custom_LINEPay;

    /**
     * One instance, created in onCreateView, is reused for adding and for binding a card; its
     * arguments are replaced before each addFragment call.
     */
    CustomPayFragment payFragment;
    /**
     * Opened in onCreateView before getEletronicReceiptType runs, because that method and the
     * invoice dialog read keys from it.
     */
    private SharedPreferences settings;

    @BindView(R.id.tv_Blank_code)
    TextView tv_Blank_code;
    @BindView(R.id.tv_Blank_account)
    TextView tv_Blank_account;
    /**
     * Debug Use
     **/
    int clickCount = 0;
    /**
     * Index of the card last reported by onCompeletd or onFail; initUIData shows the card at this
     * index when a card does not match last_four_card, so it must stay within the stored card
     * list.
     */
    private int positions;
    /**
     * Loaded from "LAST_FOUR_DIGITS_CARD_<member id>" in onCreateView; an empty value matches no
     * card.
     */
    private String last_four_card = "";
    /**
     * Holds the fragment's own arguments object; it is cleared right after promo is read, so a
     * recreated view sees no promo.
     */
    private Bundle bundle = null;
    /**
     * "5" makes initUIData open card binding when no card is bound, and "7" opens the VIP
     * description page; both reset it to "" so later onResume calls do not repeat the action.
     */
    public String promo = "";
    private FirebaseCrashlytics crashlytics;
    /**
     * Request code compared in onRequestPermissionsResult before a card binding is restarted.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;

    @BindView(R.id.ch_AutoPayForParkingPoint)
    CheckBox chAutoPayForParkingPoint;
    @BindView(R.id.ch_AutoLevelVip)
    CheckBox chAutoLevelVip;

    @BindView(R.id.linear_AutoPayForParkingPoint)
    LinearLayout linearAutoPayForParkingPoint;
    @BindView(R.id.linear_AutoLevelVip)
    LinearLayout linearAutoLevelVip;
    /**
     * Captured in onCreateView for the invoice dialog and handler, which check it for null and
     * finishing before showing a window.
     */
    FragmentActivity activity;


    /**
     * Parsed from encrypted preferences each time it is read; it may be null, and null is treated
     * as selection index 0.
     */
    private ElectronicReceipt electronicInvoice; //電子發票紀錄
    private DialogMessage electronicInvoiceDialogMessage;
    /**
     * Kept so onPause can dismiss it when the page goes to the background.
     */
    Dialog electronicInvoicesDialog;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ModifyUserInfoFragment() {
        Calendar.getInstance();
    }

    /**
     * Offers the card-binding page when an automatic option is switched on without a bound card;
     * only the positive button acts, opening payFragment in binding mode with the same arguments
     * as showBindingCreditCardFragment.
     */
    @SuppressLint("InflateParams")
    private void bindVIPCardDialog(String title, String description) {
        DialogMessage bindVIPCardDialog = new DialogMessage(getActivity(), title, description, "前往綁定", "", "取消", null, null);
        bindVIPCardDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {

            }

            @Override
            public void onPositiveClick() {
                // member_type 0 with isEditMode and isBindingCard true puts payFragment into
                // card-binding mode rather than plain card entry.
                Bundle bundle = new Bundle();
                bundle.putInt("member_type", 0);
                bundle.putBoolean("isEditMode", true);
                bundle.putBoolean("isBindingCard", true);
                payFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(payFragment);
            }
        });
    }

    /**
     * 台湾统一 身分证 格式验证
     *
     * @param ID 身分证字符串
     * @return 验证通过返回true
     */
    private boolean checkCardId(String ID) {
        // 第一位英文字母
        String firstWord = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // 检查性别
        String regExp = "[a-zA-Z][1-2][0-9]{8}";
        // matches() tests the whole string: one letter, a 1 or 2, then eight digits, so a valid
        // input is exactly ten characters, charAt(9) exists and each later parseInt sees a digit.
        if (!ID.matches(regExp)) {
            return false;
        }

        // Needed because the binary search below runs over uppercase letters; a lowercase first
        // letter would give a negative index and break the table lookup.
        ID = ID.toUpperCase();

        int total = 0;
        // 对应英字文a~z为10~35
        int[] arrayIdentification = new int[]{
                1, 10, 19, 28, 37, 46, 55, 64, 39, 73,
                82, 2, 11, 20, 48, 29, 38, 47, 56, 65,
                74, 83, 21, 3, 12, 30
        };
        // 取得英文字母id的位数
        int code = Arrays.binarySearch(firstWord.toCharArray(), ID.charAt(0));

        // The search works because the alphabet string is sorted, giving 0 for A through 25 for Z;
        // weights start at 8 and fall by one, so positions 1 to 9 get 8 down to 0 and the last
        // digit adds nothing.
        int index = 8;
        // 數字乘以權重後加總
        for (int i = 1; i < 10; i++) {
            // Example with "A123456789": 1*8+2*7+3*6+4*5+5*4+6*3+7*2+8*1+9*0 =
            // 8+14+18+20+20+18+14+8+0 = 120.
            total += Integer.parseInt(Character.toString(ID.charAt(i))) * index;
            index--;
        }

        // 最後檢查碼
        int checkCode = (10 - (total + arrayIdentification[code]) % 10) % 10;
        // Example: if total plus the table entry is 121, then 121 % 10 = 1, 10 - 1 = 9, and the
        // last digit must be 9; when the sum ends in 0, (10 - 0) % 10 gives 0.
        return Integer.parseInt(Character.toString(ID.charAt(9))) == checkCode;
    }

    /**
     * Second confirmation for closing the account, asking for the cellphone number; the typed
     * value goes to the server unchecked, and the server's reply decides the outcome.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void doubleConfirm() {
        // Read once when the dialog opens; its token is used later when the confirm button is
        // pressed.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.gift_plotpoint_dialog_layout, null, false);
        TextInputEditText txt_Inputedit = view.findViewById(R.id.txt_Inputedit);
        TextInputLayout inputLayout = view.findViewById(R.id.input_layouut);
        TextInputLayout inputLayout2 = view.findViewById(R.id.input_layouut2);
        Button btn_1 = view.findViewById(R.id.btn_1);
        Button btn_2 = view.findViewById(R.id.btn_2);

        btn_1.setText("取消");
        btn_2.setText("確定");
        // The layout is shared with another dialog, so the second field is hidden and the first is
        // relabelled for the phone number.
        inputLayout2.setVisibility(View.GONE);
        inputLayout.setHint("請輸入手機號");


        builder.setView(view);
        builder.setTitle("請再次確認，您確定要關閉此帳號?");
        builder.setMessage("\n請注意，關閉後您的資料將會從系統移除，未來將無法再存取。");
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call runs before dismiss; the progress dialog and the server result are
                // handled by memberTerminateAPI's listener.
                memberTerminateAPI(memberInfo.getToken(), txt_Inputedit.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows progress, then asks the server to close the account; result "1" clears the local user
     * and opens login, "0" shows the server's title and description, and any other result only
     * hides progress.
     */
    private void memberTerminateAPI(String token, String cellphone){
        ((MainActivity) getActivity()).showProgressDialog();
        LoginApi loginAPI = new LoginApi(getActivity());
        loginAPI.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    if (response.getString("result").equals("1")) {
                        // Same flag handling as logout: a page opened from payment clears that
                        // flag and sets is_display_none_payment_page.
                        if (UparkingConst.is_payment_to_modifyuserinfo) {
                            UparkingConst.is_payment_to_modifyuserinfo = false;
                            UparkingConst.is_display_none_payment_page = true;
                        }
                        ((MainActivity)getActivity()).clearUserInfo();
                        ((MainActivity)getActivity()).goToLoginFragment(true, null);
                    } else if (response.getString("result").equals("0")) {
                        UparkingConst.dialogMessage(getActivity(), response.getString("title"),
                                response.getString("description"), "確定", "", "0");
                    }
                } catch (JSONException ex) {
                    // A parse error falls through, so the progress dialog is still hidden below.
                    ex.printStackTrace();
                }
                // The activity may be gone after closing the account or leaving the page, so
                // hiding progress is guarded.
                if(getActivity() != null){
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorTitle, String errorMsg) {
                // Errors only close progress; nothing is shown to the user here.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        loginAPI.memberTerminate_execute(token, cellphone);
    }

    /**
     * add Electronic Receipt
     */
    private void paymentAskElectronicReceipt() {
        // Before the VIP upgrade payment, asks whether to set up invoice details: positive goes to
        // payment, neutral opens the invoice settings dialog, negative does nothing.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Type type = new TypeToken<ElectronicReceipt>() {
        }.getType();
        // Key "ELECTRONIC_INVOICE_<member id>"; the stored text is decrypted and parsed by Gson,
        // and the result may be null, hence the check below.
        electronicInvoice = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), type);
        int SelectIndex = 0;
        if (electronicInvoice != null) {
            SelectIndex = electronicInvoice.SelIndex;
        }

        // Built with the saved activity field, so it needs onCreateView to have run first.
        electronicInvoiceDialogMessage = new DialogMessage(activity, "發票資訊", "是否要設定電子發票?\n如已設定過發票資訊可點擊前往付款。", "前往付款", "設定發票資訊", "取消", null, null);
        electronicInvoiceDialogMessage.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onNeutralButton() {
                // Waits 500 ms on a worker thread, then sends message 1 so
                // myElectronicReceiptHandler shows the invoice dialog on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            android.os.Message msg = new android.os.Message();
                            msg.what = 1;
                            myElectronicReceiptHandler.sendMessage(msg);
                        } catch (Exception e) {
                            // Creating Activity_logApi records the exception text under a page
                            // label; no other recovery is attempted.
                            if (activity != null) {
                                Activity_logApi activity_logApi = new Activity_logApi(activity, "付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onPositiveClick() {
                /**
                 * 直接跳到付款頁面
                 */
                Fragment fragment = new PaymentTypeFragment();
                // The payment page receives its request as a Gson string under "BundleKeyObject"
                // and rebuilds the object from it.
                Bundle b = new Bundle();
                BundleApiRequestKeyObject apiRequestObject = new BundleApiRequestKeyObject();
                apiRequestObject.setIs_booking(false);
                apiRequestObject.setIs_select_parking_point(false);
                apiRequestObject.setProduct_name("升等VIP");
                apiRequestObject.setSppd_type(7);// 來源: 升級VIP=7
                // Fixed upgrade amount of 499 sent as the VIP product price.
                apiRequestObject.setAmount(499);

                Gson gson = new Gson();
                String bundleKeyObjectstring = gson.toJson(apiRequestObject);
                b.putString("BundleKeyObject", bundleKeyObjectstring);
                fragment.setArguments(b);

                ((MainActivity) getActivity()).addFragment(fragment);
            }
        });
    }

    /**
     * Runs on the main looper so dialogs are created on the UI thread even when the message comes
     * from a worker thread; only what == 1 is handled.
     */
    private Handler myElectronicReceiptHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // Skips showing when the activity is gone or finishing, which would have no window
                // to attach to.
                if (activity != null && !activity.isFinishing()) {
                    try {
                        electronicInvoicesDialog = ElectronicInvoicesUI.showElectronicInvoices(getActivity(), 1);
                        // Guards against showing a dialog returned in an already showing state; a
                        // BadTokenException from a detached window is ignored.
                        if (!electronicInvoicesDialog.isShowing()) {
                            electronicInvoicesDialog.show();
                        }
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        }
    };


    /**
     * Fills four buffers from the card and asks TapPay for a prime; ValidDate is read so that
     * "202512" gives year "25" via substring(2,4) and month "12" via substring(4), so it needs at
     * least four characters.
     */
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    private void startTapPaySetting(final CreditCard creditCard, final String token) {
        final StringBuffer cardNumber;
        final StringBuffer expirationMonth;
        final StringBuffer expirationYear;
        final StringBuffer security;

        // In debug builds a card with no number is replaced by fixed test values; outside debug,
        // the card's number, date and code must be present.
        if (UparkingConst.DEBUG(getActivity())) {
            if (creditCard.CreditCardNumber != null) {
                cardNumber = new StringBuffer(creditCard.CreditCardNumber);
                expirationMonth = new StringBuffer(creditCard.ValidDate.substring(4));
                expirationYear = new StringBuffer(creditCard.ValidDate.substring(2, 4));
                security = new StringBuffer(creditCard.VerifyCode);
            } else {
                cardNumber = new StringBuffer("4242424242424242");
                expirationMonth = new StringBuffer("01");
                expirationYear = new StringBuffer("23");
                security = new StringBuffer("123");
            }
        } else {
            cardNumber = new StringBuffer(creditCard.CreditCardNumber);
            expirationMonth = new StringBuffer(creditCard.ValidDate.substring(4));
            expirationYear = new StringBuffer(creditCard.ValidDate.substring(2, 4));
            security = new StringBuffer(creditCard.VerifyCode);
        }

        // Success passes the prime and the caller's token to BindingCardSucess; failure only shows
        // TapPay's message, and only while the page is visible and attached.
        TPDCard tpdCard = new TPDCard(getActivity().getApplicationContext(), cardNumber, expirationMonth, expirationYear, security)
                .onSuccessCallback(new TPDCardGetPrimeSuccessCallback() {
            @Override
            public void onSuccess(String prime, TPDCardInfoDto cardinfo, String CardIdentifier, TPDMerchantReferenceInfoDto merchantreferenceinfo) {

                BindingCardSucess(token, prime);

            }
        }).onFailureCallback(new TPDGetPrimeFailureCallback() {
            @Override
            public void onFailure(int i, String s) {
                if (isVisible()) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).mSnackbarMessage(s);
                    }
                }
            }
        });
        // TapPay 判別使用者輸入的卡片資訊是否合法
        TPDCard.validate(cardNumber, expirationMonth, expirationYear, security);
        // Starts the asynchronous prime request; exactly one of the callbacks above runs when it
        // finishes.
        tpdCard.createToken("UNKNOWN");
    }

    /**
     * Sends the TapPay prime to the server to bind the card; the member's is_use_3ds value 0 means
     * direct binding, and any other value means 3D verification through a browser page.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void BindingCardSucess(String token, String prime) {
        final boolean use3ds;
        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        if (memberInfo.getIs_use_3ds() == 0) {
            use3ds = false;
        } else {
            use3ds = true;
        }

        // The API is built before the visibility check, so the request is sent even if progress is
        // not shown.
        BindingCreditCardApi bindingCreditCardApi = new BindingCreditCardApi(((MainActivity) getActivity()));
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }

        bindingCreditCardApi.setApiResponseListener(new ApiResponseListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // Cleared before parsing, so any completed response ends binding mode whatever its
                // result.
                UparkingConst.isBindCard = false;
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        if (isVisible() && getActivity() != null) {
                            // Without 3D verification the bind flag is saved at once, and the
                            // label shows the last four of UparkingConst.selCreaditCard, for
                            // example "4242" from "4242424242424242".
                            if (!use3ds) {
                                memberInfo.setM_tappay_is_bind(1);
                                txt_showbindingcard.setText("末四碼" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4) + " - 綁定中");
                                UparkingUtil.setMemberInfo(getActivity(), memberInfo);
                            } else {
                                // With 3D verification the server returns payment_url, which opens
                                // in an external viewer; the outcome returns later as intent data,
                                // handled at the end of initUIData.
                                String payment_url = jsonObject.getString("payment_url");
                                if (getActivity() != null) {
                                    Activity_logApi activity_logApi = new Activity_logApi(getActivity(), "信用卡綁卡 3D驗證取得網址", "BindingCardSucess", jsonObject.toString());
                                }
                                Uri tapPayURL = Uri.parse(payment_url);
                                Intent tapPayIntent = new Intent(Intent.ACTION_VIEW, tapPayURL);
                                getActivity().startActivity(tapPayIntent);
                            }
                        }
                    } else {
                        // The label is reset even when the page is not visible; the snackbar is
                        // shown only when it is.
                        txt_showbindingcard.setText("未綁定信用卡");
                        if (isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage("綁定失敗, " + jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorTitle, String errorMsg) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        // Sends token, prime, the 3D choice and the direct-pay action code; the listener above
        // handles both outcomes.
        bindingCreditCardApi.execute(token, prime, use3ds, UparkingSelectPayType.DIRECT_PAY_ACTION.value());
    }

    /**
     * Asks the server to unbind the member's card; on success the member is refreshed from the
     * server and the label returns to the unbound text.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void UnBindingCardSucess(String token) {

        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

        BindingCreditCardApi bindingCreditCardApi = new BindingCreditCardApi(((MainActivity) getActivity()));
        if (isVisible()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }

        bindingCreditCardApi.setApiResponseListener(new ApiResponseListener() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    // Success refreshes MemberInfo from the server through MainActivity, which is
                    // what later screens read.
                    if (jsonObject.getString("result").equals("1")) {
                        if (isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).getServerMemberInfo();
                            ((MainActivity) getActivity()).mSnackbarMessage("解除綁定成功");
                        }
                        // This only changes the local copy loaded when the request started; the
                        // label change below is what btn_CreditCard reads next.
                        memberInfo.setM_tappay_is_bind(0);
                        txt_showbindingcard.setText("未綁定信用卡");
                    } else if (isVisible() && getActivity() != null) {
                        ((MainActivity) getActivity()).mSnackbarMessage("解除綁定失敗" + jsonObject.getString("description"));
                    }
                    // Cleared only when the response parses; a JSON error or onError leaves the
                    // previous value.
                    UparkingConst.isBindCard = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorTitle, String errorMsg) {
                if (isVisible()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        // execute2 is the unbind call; it takes no prime.
        bindingCreditCardApi.execute2(token, UparkingSelectPayType.DIRECT_PAY_ACTION.value());

    }

    /**
     * Turns automatic VIP renewal or automatic point purchase on or off; isVipAutoPay picks the
     * option, and the matching flag is 1 to enable. Example: confirming 500 points calls (false,
     * "500", 0, 1).
     */
    @SuppressLint("NotifyDataSetChanged")
    public void autoVIPUpgradeAndParkingPurchase(boolean isVipAutoPay, String amount, int is_auto_buy_vip_enable, int m_is_auto_buy_point_enable) {
        ((MainActivity) getActivity()).showProgressDialog();
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        GetMemberInfoApi getMemberInfoApi = new GetMemberInfoApi(getActivity());
        getMemberInfoApi.setApiReponseListener2(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                ((MainActivity) getActivity()).hideProgressDialog();

                try {
                    // On success the server copy is refreshed, and the changed flag is also
                    // written into the local MemberInfo so the page matches before that refresh
                    // arrives.
                    if (jsonObject.getString("result").equals("1")) {
                        ((MainActivity) getActivity()).getServerMemberInfo();

                        if (isVipAutoPay) {
                            if (is_auto_buy_vip_enable == 1) {
                                ((MainActivity) getActivity()).mSnackbarMessage("開啟自動升級VIP");
                            } else {
                                ((MainActivity) getActivity()).mSnackbarMessage("關閉自動升級VIP");
                            }
                            // Only the VIP flag is stored on this path; the point settings are
                            // left as they were.
                            memberInfo.setM_is_auto_buy_vip_enable(is_auto_buy_vip_enable);
                            UparkingUtil.setMemberInfo(getActivity(), memberInfo);
                        } else {
                            if (m_is_auto_buy_point_enable == 1) {
                                ((MainActivity) getActivity()).mSnackbarMessage("開啟自動購買停車點數");
                            } else {
                                ((MainActivity) getActivity()).mSnackbarMessage("關閉自動購買停車點數");

                            }
                            // The amount is kept and shown even when the option is switched off,
                            // so "500" gives the label with 500 points.
                            chAutoPayForParkingPoint.setText("自動購買停車點數：" + amount + "點");
                            memberInfo.setM_is_auto_buy_point_enable(m_is_auto_buy_point_enable);
                            memberInfo.setM_vip_auto_buy_point(amount);
                            UparkingUtil.setMemberInfo(getActivity(), memberInfo);
                        }
                    } else {
                        ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));

                    }
                } catch (JSONException e) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }

            }

            @Override
            public void onError(String errorTitle, String errorMsg) {
                ((MainActivity) getActivity()).hideProgressDialog();

            }
        });
        getMemberInfoApi.autoVIPUpgradeAndParkingPurchase(memberInfo.getToken(), isVipAutoPay, amount, is_auto_buy_vip_enable, m_is_auto_buy_point_enable);

    }


    /**
     * Fills the bank name and account labels, with placeholder text when the member is null or a
     * field is null or empty; initUIData repeats the same rule.
     */
    public void getBlankInfo(MemberInfo memberInfo) {
        if (memberInfo != null && memberInfo.getM_ba_bank_name() != null && !memberInfo.getM_ba_bank_name().equals("")) {
            tv_Blank_code.setText(memberInfo.getM_ba_bank_name());
        } else {
            tv_Blank_code.setText("尚未新增");
        }

        if (memberInfo != null && memberInfo.getM_ba_account() != null && !memberInfo.getM_ba_account().equals("")) {
            tv_Blank_account.setText(memberInfo.getM_ba_account());
        } else {
            tv_Blank_account.setText("未填寫");
        }

    }

    /**
     * 抓取電子發票類型
     */
    public void getEletronicReceiptType() {
        // Shows the saved invoice type by selection index 0 to 4, with no saved data shown as
        // index 0; another index leaves the label unchanged.
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        Type type = new TypeToken<ElectronicReceipt>() {
        }.getType();
        electronicInvoice = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(getActivity(), "[]"))), type);
        if (electronicInvoice != null) {
            switch (electronicInvoice.SelIndex) {
                case 0:
                    tv_ElectronicType.setText("易停網會員載具");
                    break;
                case 1:
                    tv_ElectronicType.setText("捐贈發票");
                    break;
                case 2:
                    tv_ElectronicType.setText("統一編號");
                    break;
                case 3:
                    tv_ElectronicType.setText("手機條碼載具");
                    break;
                case 4:
                    tv_ElectronicType.setText("自然人憑證載具");
                    break;
            }
        } else {
            tv_ElectronicType.setText("易停網會員載具");
        }
        // A new ElectronicInvoicesUI is built only to register this listener, which sets the label
        // from the index it reports using the same mapping as above.
        new ElectronicInvoicesUI(getActivity()).setEletronicInboicesListener(new EletronicInboicesListener() {
            @Override
            public void onCancelDismiss() {

            }

            @Override
            public void onCompleted(int SelectIndex) {
                switch (SelectIndex) {
                    case 0:
                        tv_ElectronicType.setText("易停網會員載具");
                        break;
                    case 1:
                        tv_ElectronicType.setText("捐贈發票");
                        break;
                    case 2:
                        tv_ElectronicType.setText("統一編號");
                        break;
                    case 3:
                        tv_ElectronicType.setText("手機條碼載具");
                        break;
                    case 4:
                        tv_ElectronicType.setText("自然人憑證載具");
                        break;
                }
            }
        });
    }

    /**
     * The first call creates the queue from the current activity, so it must be called while
     * attached; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    /**
     * The "bindCarAutoPay" argument asks the vehicle list to open in its auto-pay binding mode.
     */
    public void gotoMemberVehicleFragment() {
        Fragment fragment = new MemberVehicleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bindCarAutoPay", "bindCarAutoPay");
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).addFragment(fragment);
    }

    /**
     * Called from onResume with freshly loaded member data; it fills every label and check box,
     * then sets the listeners again, replacing those from the previous call.
     */
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public void initUIData(final MemberInfo memberInfo) {
        // Vehicle data comes from "KEY_VES_DATA_<member id>", defaulting to an encrypted "{}", so
        // a missing entry parses to an object with no plate and shows the placeholder.
        Vehicle_data vehicle_data = null;
        if (memberInfo != null && memberInfo.getMember_id() != null) {
            vehicle_data = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), ((MainActivity) getActivity()).settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);
        }
        if (memberInfo != null && memberInfo.getM_ba_bank_name() != null && !memberInfo.getM_ba_bank_name().equals("")) {
            tv_Blank_code.setText(memberInfo.getM_ba_bank_name());
        } else {
            tv_Blank_code.setText("尚未新增");
        }

        if (memberInfo != null && memberInfo.getM_ba_account() != null && !memberInfo.getM_ba_account().equals("")) {
            tv_Blank_account.setText(memberInfo.getM_ba_account());
        } else {
            tv_Blank_account.setText("未填寫");
        }

        //member name.
        if (memberInfo != null && ((memberInfo.getFirst_name() != null && !memberInfo.getFirst_name().equals("")) ||
                (memberInfo.getLast_name() != null && !memberInfo.getLast_name().equals(""))))
            tv_UserName.setText((memberInfo.getLast_name() != null ? memberInfo.getLast_name() : "") + (memberInfo.getFirst_name() != null ? memberInfo.getFirst_name() : ""));
        else
            tv_UserName.setText("未編輯姓名");

        // Shows member number and cellphone; once hidden for an empty number, nothing here shows
        // the label again.
        if (memberInfo !=null && memberInfo != null && memberInfo.getM_sn() != null && !memberInfo.getM_sn().equals("")) {
            tv_user_id.setText("會員ID : " + memberInfo.getM_sn() + " (" + memberInfo.getCellphone() + ")");
        } else {
            tv_user_id.setVisibility(View.GONE);
        }

        if (memberInfo != null && memberInfo.getEmail() != null && !memberInfo.getEmail().equals("")) {
            // Verify value "1" shows the email alone and "0" adds the unverified mark; any other
            // value leaves the previous text.
            if (memberInfo.getM_email_verify().equals("1")) {
                tv_Email.setText(memberInfo.getEmail());
            } else if (memberInfo.getM_email_verify().equals("0")) {
                tv_Email.setText(memberInfo.getEmail() + " (未驗證)");
            }
        } else {
            tv_Email.setText("未填寫");
        }

        //vehicle
        if (vehicle_data != null && vehicle_data.getM_ve_plate_no() != null && !vehicle_data.getM_ve_plate_no().equals("")) {
            tv_plateNo.setText(vehicle_data.getM_ve_plate_no());
        } else {
            tv_plateNo.setText("尚未選擇車輛");
        }

        //member card info.
        if (memberInfo != null && memberInfo.getM_credit_card() != null && !memberInfo.getM_credit_card().equals("")) {

            // commit() writes synchronously, so GetCredirCards, which reads this key, sees the
            // server's card list on the next line.
            String credit_card_json = memberInfo.getM_credit_card();
            settings.edit().putString("CREDIT_CARD_DATASET_" + memberInfo.getMember_id(), credit_card_json).commit();

            ArrayList<CreditCard> creditCards = UparkingUtil.GetCredirCards(getActivity(), memberInfo.getMember_id());

            if (creditCards != null && creditCards.size() > 0) {
                // Stops at the first card whose last four match last_four_card; each earlier card
                // shows the card at positions instead. Example: last four "1111", cards ending
                // 2222 then 1111, positions 0: the label shows 2222, then 1111, and the loop ends.
                for (int i = 0; i < creditCards.size(); i++) {
                    if (creditCards.get(i).CreditCardNumber != null && !creditCards.get(i).CreditCardNumber.equals("")) {
                        if (creditCards.get(i).CreditCardNumber.substring(creditCards.get(i).CreditCardNumber.length() - 4).equals(last_four_card)) {
                            txt_card_number.setText("xxxx-xxxx-xxxx-" + creditCards.get(i).CreditCardNumber.substring(creditCards.get(i).CreditCardNumber.length() - 4));
                            break;
                        } else {
                            if (!creditCards.get(positions).CreditCardNumber.equals(""))
                                txt_card_number.setText("xxxx-xxxx-xxxx-" + creditCards.get(positions).CreditCardNumber.substring(creditCards.get(positions).CreditCardNumber.length() - 4));
                        }
                    }
                }
            }
        }

        // Runs when there is no member, when the bind flag differs from
        // UparkingConst.setM_tappay_is_bind, when the card list is null, or when the list is not
        // empty; the static flag is then reset to 0.
        if (memberInfo == null || memberInfo.getM_tappay_is_bind() != UparkingConst.setM_tappay_is_bind
                || memberInfo.getM_tappay_card() == null || memberInfo.getM_tappay_card().size() != 0) {
            if (memberInfo == null || memberInfo == null || memberInfo.getM_tappay_card() == null || memberInfo.getM_tappay_card().equals("")
                    || memberInfo.getM_tappay_card().size() == 0) {
                // With no server card list, a pending selected 16-digit card is shown as binding;
                // otherwise the unbound text is shown.
                if (UparkingConst.selCreaditCard != null && !UparkingConst.selCreaditCard.CreditCardNumber.equals("")
                        && UparkingConst.selCreaditCard.CreditCardNumber.length() == 16) {
                    txt_showbindingcard.setText("末四碼" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4) + " - 綁定中");
                } else {
                    txt_showbindingcard.setText("未綁定信用卡");
                }
            } else {
                // A server card list exists, so its first entry's last four digits are shown.
                txt_showbindingcard.setText("末四碼" + memberInfo.getM_tappay_card().get(0).getM_cdc_last_four() + " - 綁定中");
            }
            UparkingConst.setM_tappay_is_bind = 0;
        }


        if (memberInfo != null) {
            if (memberInfo.getM_is_auto_buy_point_enable() == 1) {
                // An amount of "0" shows the label without a number.
                if (!memberInfo.getM_vip_auto_buy_point().equals("0")) {
                    chAutoPayForParkingPoint.setText("自動購買停車點數：" + memberInfo.getM_vip_auto_buy_point() + "點");
                } else {
                    chAutoPayForParkingPoint.setText("自動購買停車點數");
                }
                chAutoPayForParkingPoint.setChecked(true);
            } else {
                chAutoPayForParkingPoint.setChecked(false);
            }

            if (memberInfo.getM_is_auto_buy_vip_enable() == 1) {
                chAutoLevelVip.setChecked(true);
            } else {
                chAutoLevelVip.setChecked(false);
            }


            // An empty expiry date means the member has never been upgraded.
            if (memberInfo.getM_vip_expire_datetime().equals("")) {
                tv_VipExpireDateTime.setText("VIP期限：尚未升等");
            } else {
                tv_VipExpireDateTime.setText("VIP期限：" + memberInfo.getM_vip_expire_datetime());
            }


            // Flag 0 hides the whole 24-hour auto-pay row; otherwise the box follows the allow
            // flag.
            if (memberInfo.getIs_show_24tps_auto_pay() == 0) {
                linear_is_allow_24tps_auto_pay.setVisibility(View.GONE);
            } else {
                if (memberInfo.getIs_allow_24tps_auto_pay() == 1) {
                    ch_is_allow_24tps_auto_pay.setChecked(true);
                } else {
                    ch_is_allow_24tps_auto_pay.setChecked(false);
                }
            }

            if (memberInfo.getM_ve_is_auto_pay_gov_parking_fee() == 1) {
                ch_is_auto_pay_gov_parking_fee.setChecked(true);
            } else {
                ch_is_auto_pay_gov_parking_fee.setChecked(false);
            }
        }


        // Clicking the row forwards to the check box so the whole row toggles it.
        linearAutoLevelVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chAutoLevelVip.performClick();
            }
        });

        // Switching on needs a bound card; without one the binding dialog appears and the box is
        // reset, which re-enters this listener with false and sends the disable request.
        chAutoLevelVip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                if (isChecked) {
                    if (memberInfo.getM_tappay_is_bind() == 0) {
                        bindVIPCardDialog("操作提醒", "請先至付款設定區綁定信用卡，才可使用此功能");
                        buttonView.setChecked(false);
                    } else {
                        autoVIPUpgradeAndParkingPurchase(true, "", 1, 0);
                    }
                } else {
                    autoVIPUpgradeAndParkingPurchase(true, "", 0, 0);
                }
            }
        });


        linearAutoPayForParkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chAutoPayForParkingPoint.performClick();
            }
        });

        chAutoPayForParkingPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reloaded on each change so the check uses the current stored bind state, not the
                // one passed to initUIData.
                final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                if (isChecked) {
                    //先查看是否有綁定信用卡
                    if (memberInfo.getM_tappay_is_bind() == 0) {
                        bindVIPCardDialog("操作提醒", "請先至付款設定區綁定信用卡，才可使用此功能");
                        // Resetting the box re-enters this listener with false; that sends a
                        // disable request only if the stored option is already enabled.
                        buttonView.setChecked(false);
                    } else {
                        // With a bound card, the amount dialog opens prefilled with the saved
                        // amount; the request is sent only when that dialog is confirmed.
                        mAskDialog(memberInfo.getM_vip_auto_buy_point());
                    }
                } else {
                    // Turning off sends a request only when the option is stored as enabled, which
                    // skips resets made by code.
                    if (memberInfo.getM_is_auto_buy_point_enable() == 1) {
                        autoVIPUpgradeAndParkingPurchase(false, memberInfo.getM_vip_auto_buy_point(), 0, 0);
                    }
                }
            }
        });

        // 連點超過20次切換至預覽版API網域
        tv_backdoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is shared with the other domain label; the 21st tap counts as more
                // than 20, switches the domain, and resets the counter to 0.
                clickCount++;
                if (clickCount > 20) {
                    // Later API calls that read UparkingConst.DOMAIN use the preview domain, and
                    // TapPay is set up again with the app ID and key from resources.
                    UparkingConst.DOMAIN = getResources().getString(R.string.api_domain_preview);
                    TPDSetup.initInstance(getActivity().getApplicationContext(), Integer.valueOf(getString(R.string.appID)), getString(R.string.appKey), TPDServerType.Production);
                    UparkingConst.dialogMessage(getActivity(), "預覽版本", "請注意，該版本為預覽版本", "確定", "", "0");
                    clickCount = 0;
                }
            }
        });

        // 連點超過20次切換至新版API網域
        back_door_new_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickCount++;
                if (clickCount > 20) {

                    UparkingConst.DOMAIN = getResources().getString(R.string.api_new_domain);
                    TPDSetup.initInstance(getActivity().getApplicationContext(), Integer.valueOf(getString(R.string.appID)), getString(R.string.appKey), TPDServerType.Production);
                    UparkingConst.dialogMessage(getActivity(), "新版Domain版本", "請注意，該版本為測試Domain正式版版本", "確定", "", "0");

                    clickCount = 0;
                }
            }
        });


        // onResume disables logout before calling this method, so the button only works once the
        // page data has been filled.
        btnLogOut.setEnabled(true);

        linear_bindLicensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMemberVehicleFragment();
            }
        });

        // Checking while not allowed opens the vehicle list to bind a car; unchecking while
        // allowed asks for confirmation; changes that already match the stored flag do nothing.
        ch_is_allow_24tps_auto_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                if (isChecked && memberInfo.getIs_allow_24tps_auto_pay() == 0) {
                    gotoMemberVehicleFragment();
                } else if (!isChecked && memberInfo.getIs_allow_24tps_auto_pay() == 1) {
                    unBindLicensePlateForAutoPayAskDialog(memberInfo.getToken());
                }
            }
        });

        // Sends 1 or 0 for automatic government parking fee payment, using the token from the
        // memberInfo passed to this call of initUIData.
        ch_is_auto_pay_gov_parking_fee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int auto_pay_gov_parking_fee = 0;
                if (isChecked) {
                    auto_pay_gov_parking_fee = 1;
                }
                UparkingController.bindCardForAutoPayApi((MainActivity) getActivity(), 0, auto_pay_gov_parking_fee, memberInfo.getToken(), null, null, null);
            }
        });


        // Promo "5" with no bound card simulates a tap on the card button; the label was set
        // above, so the tap opens binding, and promo is cleared so onResume does not repeat it.
        if (promo != null && promo.equals("5")) {

            if (memberInfo.getM_tappay_is_bind() == 0) {

                btn_CreditCard.performClick();
                promo = "";
                bundle = null;
                UparkingConst.isBindCard = true;
            }
        } else if (promo != null && promo.equals("7")) {
            ((MainActivity) getActivity()).addFragment(new VipDescriptionWebViewFragment());
            promo = "";
        }

        // 處理綁卡 3D 驗證回傳的連結
        if (((MainActivity) getActivity()).getIntent().getData() != null) {
            Uri data = ((MainActivity) getActivity()).getIntent().getData();
            if (data != null) {
                String isCmd = data.getQueryParameter("cmd");
                String result = data.getQueryParameter("result");
                String status = data.getQueryParameter("status");
                if ((isCmd != null && result != null && isCmd.equals("bindcard") && result.equals("1")) ||
                        (status != null && data.toString().contains("bindcard_3d_result_display.php") && status.equals("0"))) {
                    ((MainActivity) getActivity()).getServerMemberInfo();
                    // Stored locally at once; the server refresh called just above updates the
                    // rest of the member data.
                    memberInfo.setM_tappay_is_bind(1);
                    if (UparkingConst.selCreaditCard != null) {
                        txt_showbindingcard.setText("末四碼" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4) + " - 綁定中");
                    }
                    UparkingUtil.setMemberInfo(getActivity(), memberInfo);

                    ((MainActivity) getActivity()).mSnackbarMessage("綁定成功");
                }
            }
            ((MainActivity) getActivity()).setIntent(new Intent());
        }
    }

    /**
     * Reuses the withdrawal dialog layout, hiding unrelated views, to ask for the automatic
     * purchase amount prefilled with the saved value.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    public void mAskDialog(String amount) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.withdrawal_amount_dialog, null);
        Button btn_withdrawal_amount = (Button) view.findViewById(R.id.btn_withdrawal_amount);
        Button btn_turn_point = (Button) view.findViewById(R.id.btn_turn_point);
        Button btn_memberRecord = (Button) view.findViewById(R.id.btn_memberRecord);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        EditText edit_amout = (EditText) view.findViewById(R.id.edit_amout);
        TextInputLayout edit_amout_layout = (TextInputLayout) view.findViewById(R.id.edit_amout_layout);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_descrition = (TextView) view.findViewById(R.id.tv_descrition);
        TextView tv_agree = (TextView) view.findViewById(R.id.tv_agree);
        TextView tv_ecrown = (TextView) view.findViewById(R.id.tv_ecrown);
        TextView tv_show_point = (TextView) view.findViewById(R.id.tv_show_point);

        tv_ecrown.setVisibility(View.GONE);
        tv_agree.setVisibility(View.GONE);
        btn_memberRecord.setVisibility(View.GONE);
        edit_amout_layout.setVisibility(View.VISIBLE);
        tv_show_point.setVisibility(View.GONE);

        tv_descrition.setVisibility(View.VISIBLE);
        tv_descrition.setText("請設定您要自動購點的額度\n(額度範圍100~3000)");
        btn_turn_point.setText("確認購買");
        btn_withdrawal_amount.setVisibility(View.GONE);
        edit_amout.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.GONE);
        edit_amout.setText(amount);

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel unchecks the box, which re-enters its listener with false; that sends a
                // disable request only if the option is stored as enabled.
                chAutoPayForParkingPoint.setChecked(false);
                dialog.dismiss();
            }
        });

        btn_turn_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int price_tmp = 0;
                // Empty input counts as 0 and fails the range check, so the error dialog shows.
                if (edit_amout.getText().toString().equals("")) {
                    price_tmp = 0;
                } else {
                    price_tmp = Integer.valueOf(edit_amout.getText().toString());
                }

                // Inclusive range: 100 and 3000 pass, 99 and 3001 show the error and keep the
                // dialog open.
                if (price_tmp >= 100 && price_tmp <= 3000) {
                    autoVIPUpgradeAndParkingPurchase(false, edit_amout.getText().toString(), 0, 1);
                    dialog.dismiss();
                } else {
                    UparkingConst.dialogMessage(getActivity(), "操作提醒", "請輸入正確的額度範圍", "確定", "", "0");
                }
            }
        });

    }

    /**
     * Asks before unbinding the card; only the positive button acts, calling UnBindingCardSucess
     * with the token given here.
     */
    public void mUnBindingDialog(final String token) {

        DialogMessage mUnBindingDialog = new DialogMessage(((MainActivity) getActivity()), "解除綁定", "您確認要解除信用卡綁定。", "確定", "取消", null, null);
        mUnBindingDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onNeutralButton() {

            }

            @Override
            public void onPositiveClick() {
                UnBindingCardSucess(token);
            }
        });
    }

    /**
     * Request code 300 while isBindCard is set starts TapPay binding for the selected card; any
     * other result just shows its masked number. Card lengths 16, 15 and 13 are accepted, for
     * example "378282246310005" shows "0005".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MemberInfo memberInfo = null;
        try {
            memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        } catch (Exception e) {
            memberInfo = null;
        }
        // An empty token is passed on when member data cannot be loaded; the server decides what
        // to do with it.
        String token = (memberInfo != null) ? memberInfo.getToken() : "";

        if (requestCode == 300 && UparkingConst.isBindCard) {
            if (UparkingConst.selCreaditCard != null && (UparkingConst.selCreaditCard.CreditCardNumber.length() == 16
                    || UparkingConst.selCreaditCard.CreditCardNumber.length() == 15 || UparkingConst.selCreaditCard.CreditCardNumber.length() == 13)) {
                txt_showbindingcard.setText("末四碼" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4) + " - 綁定中");
            }
            startTapPaySetting(UparkingConst.selCreaditCard, token);
        } else {
            if (UparkingConst.selCreaditCard != null && (UparkingConst.selCreaditCard.CreditCardNumber.length() == 16
                    || UparkingConst.selCreaditCard.CreditCardNumber.length() == 15 || UparkingConst.selCreaditCard.CreditCardNumber.length() == 13)) {
                txt_card_number.setText("xxxx-xxxx-xxxx-" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4));
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Callback from payFragment with the chosen card's index; it must be within the stored card
     * list. cardbtnIsTrue starts binding whatever the card length; otherwise the masked number or
     * "無" is shown.
     */
    @Override
    public void onCompeletd(int position, boolean showExtensionBtn, boolean cardbtnIsTrue) {

        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        ArrayList<CreditCard> creditCards = UparkingUtil.GetCredirCards(getActivity(), memberInfo.getMember_id());

        if (creditCards != null && creditCards.size() > 0) {
            UparkingConst.selCreaditCard = creditCards.get(position);

            // Remembered so initUIData can show this card when it does not match last_four_card.
            positions = position;
            if (cardbtnIsTrue) {
                if (UparkingConst.selCreaditCard.CreditCardNumber.length() == 16 || UparkingConst.selCreaditCard.CreditCardNumber.length() == 15) {

                } else if (UparkingConst.selCreaditCard.CreditCardNumber.length() == 13) {

                } else {
                }
                startTapPaySetting(UparkingConst.selCreaditCard, memberInfo.getToken());
            } else {
                if (UparkingConst.selCreaditCard != null && (UparkingConst.selCreaditCard.CreditCardNumber.length() == 16 || UparkingConst.selCreaditCard.CreditCardNumber.length() == 15 || UparkingConst.selCreaditCard.CreditCardNumber.length() == 13)) {
                    txt_card_number.setText("xxxx-xxxx-xxxx-" + UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4));
                } else {
                    txt_card_number.setText("無");
                }
            }
        } else {

            // No stored cards: the number label shows "無".
            txt_card_number.setText("無");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the view once: binding, preferences, focus for the back key, arguments, the shared
     * payFragment and every fixed click handler; member data itself is filled later by onResume.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modifyuserinfo_layout, container, false);
        ButterKnife.bind(this, rootView);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        crashlytics = FirebaseCrashlytics.getInstance();
        // Key events only reach the listener when the root view is focusable and holds focus, so
        // all four steps are needed for onKey to see the back key.
        rootView.setOnKeyListener(this);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        this.activity = getActivity();
        ((MainActivity) getActivity()).hideToolBar();
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        tv_versionName.setText(UparkingConst.versionName);
        // Reading promo and then clearing the arguments object means it is acted on once per set
        // of arguments.
        bundle = getArguments();
        payFragment = new CustomPayFragment();
        payFragment.setListener(this);
        if (bundle != null) {
            promo = bundle.getString("promo", "");
            bundle.clear();
        }
        if (memberInfo != null && memberInfo.getMember_id() != null) {
            // Falls back to the current empty value when nothing is stored for this member.
            last_four_card = settings.getString("LAST_FOUR_DIGITS_CARD_" + memberInfo.getMember_id(), last_four_card);
        }


        if (isVisible()) {
            btnLogOut.setEnabled(false);
            clickCount = 0;
        }

        btn_BlankData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new BankUIFragment());
            }
        });


        btn_User_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new EditUserInfoFragment());
            }
        });


        // Goes back when the back stack has entries; otherwise replaces the page with the booking
        // map in its government booking mode.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    Fragment fragment = new BookingMapFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_booking_type_gov", true);
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });

        img_vip_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new VipDescriptionWebViewFragment());
            }
        });


        btn_vip_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentAskElectronicReceipt();
            }
        });


        btn_GovVipCitySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only members with a VIP expiry date may pick a city; others get a dialog, and
                // members get the vehicle list with is_buy_vip set.
                if (memberInfo == null || memberInfo.getM_vip_expire_datetime().equals("")) {
                    UparkingConst.dialogMessage(getActivity(), "無法使用", "您尚未升級VIP會員，無法使用此功能。", "確定", "", "0");
                } else {
                    Vehicle_data vehicle_data = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);
                    Fragment fragment = new MemberVehicleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_buy_vip", true);
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).addFragment(fragment);
                }
            }
        });

        btn_ElectronicReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the main thread the click is already on: pauses 500 ms, then sends
                // message 1 so the handler shows the invoice dialog.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            android.os.Message msg = new android.os.Message();
                            msg.what = 1;
                            myElectronicReceiptHandler.sendMessage(msg);
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                Activity_logApi activity_logApi = new Activity_logApi(getActivity(), "付款資訊頁面, 電子發票異常", "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
                            }
                        }
                    }
                });
            }
        });

        // Clears isBindCard so a later onActivityResult shows the entered card instead of binding
        // it, and opens payFragment in plain edit mode.
        btn_addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UparkingConst.isBindCard = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEditMode", true);
                payFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(payFragment);
            }
        });


        // Confirms before logout; on confirm it clears the payment-page flag as account closing
        // does, logs the member id to Crashlytics, clears user data and opens login.
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

                DialogMessage logoutDialog = new DialogMessage(getActivity(), "是否登出?", "", "登出", "取消", null, null);
                logoutDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {

                    }

                    @Override
                    public void onPositiveClick() {
                        if (UparkingConst.is_payment_to_modifyuserinfo) {
                            UparkingConst.is_payment_to_modifyuserinfo = false;
                            UparkingConst.is_display_none_payment_page = true;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", memberInfo.getMember_id());
                        crashlytics.log("id: " + memberInfo.getMember_id());
                        ((MainActivity) getActivity()).clearUserInfo();
                        ((MainActivity) getActivity()).goToLoginFragment(true, null);
                    }
                });
            }
        });


        // First of two confirmations; the positive button opens doubleConfirm, which also asks for
        // the phone number.
        bnt_DeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMessage doubleCofirmDialog = new DialogMessage(getActivity(), "您確定要關閉此帳號?", "請注意，關閉後您的資料將會從系統移除，未來將無法再存取。", "確定", "取消", null, null);
                doubleCofirmDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralButton() {

                    }

                    @Override
                    public void onPositiveClick() {
                        doubleConfirm();
                    }
                });
            }
        });


        btn_SelectCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new MemberVehicleListFragment());
            }
        });

        // Must run after settings is assigned above, because it reads the saved invoice data from
        // it.
        getEletronicReceiptType();

        // Sets binding mode, then uses the label text: the unbound text opens the binding page,
        // otherwise a bound member gets the unbind dialog; exceptions such as missing member data
        // are ignored.
        btn_CreditCard.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                UparkingConst.isBindCard = true;
                if (txt_showbindingcard.getText().toString().contains("未綁定")) {
                    showBindingCreditCardFragment();
                } else {
                    final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
                    try {
                        if (memberInfo.getM_tappay_is_bind() == 1) {
                            String token = memberInfo.getToken();
                            mUnBindingDialog(token);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Disables the view for 2 seconds to block repeated requests; the token and id come from
        // the member loaded when the view was created.
        btn_Notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setClickable(false);
                UparkingController.getGetMemberPushSetting(((MainActivity) getActivity()), memberInfo.getToken(), memberInfo.getMember_id());
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 2000);


            }
        });


        return rootView;
    }

    /**
     * Clears an isAutoInstead value of "2" when the fragment is destroyed; other values are kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UparkingConst.isAutoInstead.equals("2")) UparkingConst.isAutoInstead = "";
    }

    /**
     * A failed card choice still records its index for initUIData.
     */
    @Override
    public void onFail(int position) {
        positions = position;
    }

    /**
     * Consumes every key event: down events return early, and on release the back key behaves like
     * the back image while other keys do nothing.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String msg = "keyCode: " + keyCode;
        if (!(event.getAction() == KeyEvent.ACTION_UP)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            image_back.performClick();
        }
        return true;
    }

    /**
     * Dismisses the invoice dialog when leaving the page; a BadTokenException from an already
     * detached window is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (electronicInvoicesDialog != null) {
                electronicInvoicesDialog.dismiss();
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * When READ_PHONE_STATE is granted, binding restarts for the selected card using the stored
     * member's token; denial or missing member data does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MemberInfo info = null;
                try {
                    info = UparkingUtil.GetMemberInfo(getActivity());
                } catch (Exception e) {
                    info = null;
                }
                if (info != null) {
                    String token = info.getToken();
                    startTapPaySetting(UparkingConst.selCreaditCard, token);
                }
            }
        }
    }

    /**
     * Refreshes the toolbar, disables logout until initUIData enables it again, resets GamaPay
     * binding state, and reloads member data every time the page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateToolBarTitle("會員編輯/修改");
        ((MainActivity) getActivity()).updateToolBarBackgroud(R.color.new_theme_background_color);
        ((MainActivity) getActivity()).updateToolBarDrawerArrowColor(getResources().getColor(R.color.white));
        btnLogOut.setEnabled(false);

        if (custom_GamaPay != null) {
            // Proj is set to 0 together with the GamaPay view's binding state so both start
            // cleared.
            UparkingConst.Proj = 0;
            custom_GamaPay.setBinding(0);
        }


        MemberInfo info = null;
        try {
            info = UparkingUtil.GetMemberInfo(getActivity());
            // Logs member id, city and address to Crashlytics; if member data is missing, the
            // exception skips the rest and initUIData is not called.
            crashlytics.log("id: " + info.getMember_id() + "\ncity: " + info.getAddress_city() + "\naddress: " + info.getAddress_line1());
            final String firstAllowedPhone = getResources().getString(R.string.androidLukePhone);
            final String secondAllowedPhone = getResources().getString(R.string.androidRickyPhone);
            final String thirdAllowedPhone = getResources().getString(R.string.androidTigerPhone);
            final String fourthAllowedPhone = getResources().getString(R.string.androidAllenPhone);
            if ((thirdAllowedPhone.equals(info.getCellphone()) || secondAllowedPhone.equals(info.getCellphone())
                    || firstAllowedPhone.equals(info.getCellphone()) || fourthAllowedPhone.equals(info.getCellphone()))){
                custom_GamaPay.setVisibility(View.VISIBLE);
            }else{
                custom_GamaPay.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            info = null;
        }

        if (info != null) {
            initUIData(info);
        }
    }

    /**
     * Posts to the main looper so the fragment transaction runs after the current click handling
     * returns; payFragment gets the same binding arguments as in bindVIPCardDialog.
     */
    public void showBindingCreditCardFragment() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("member_type", 0);
                bundle.putBoolean("isEditMode", true);
                bundle.putBoolean("isBindingCard", true);
                payFragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(payFragment);
            }
        });
    }

    /**
     * Confirms switching off 24-hour auto-pay: "再想想" re-checks the box, which the listener ignores
     * because the stored flag is still 1, and confirm sends 1 and 0 to bindCardForAutoPayApi with
     * the token given here.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void unBindLicensePlateForAutoPayAskDialog(final String token) {
        DialogMessage bindVIPCardDialog = new DialogMessage(((MainActivity) getActivity()), "取消自動扣繳",
                "永固自動扣繳取消，所有綁定車輛將解除綁定，是否已確認取消?", "取消自動扣款", "", "再想想", null, null);
        bindVIPCardDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeClick() {
                if (!ch_is_allow_24tps_auto_pay.isChecked()) {
                    ch_is_allow_24tps_auto_pay.setChecked(true);
                }
            }

            @Override
            public void onNeutralButton() {

            }

            @Override
            public void onPositiveClick() {
                UparkingController.bindCardForAutoPayApi((MainActivity) getActivity(), 1, 0, token, null, null, null);
            }
        });
    }
}
