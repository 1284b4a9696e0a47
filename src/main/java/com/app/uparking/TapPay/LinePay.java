/*
 * Runs LINE Pay payments and LINE Pay binding through the TapPay SDK in two stages. First an
 * mTPDLinePay overload asks for a prime, and onSuccess forwards it to
 * MainActivity.NavigateToAllPay for a normal payment. Later getLINE_PayUrl redirects to LINE Pay
 * with a URL supplied by the caller. When the app is reopened with the callback URI,
 * handleIncomingIntent parses it and handlePayResult picks a dialog and screen from the status.
 * State lives both in instance fields (payType, sppdType, isBinding) and in UparkingConst statics
 * such as payment_bkl_id, pay_sppd_type and linepay_is_bind_success.
 */
package com.app.uparking.TapPay;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingMapFragment;
import com.app.uparking.UparkingConst;

import tech.cherri.tpdirect.api.TPDLinePay;
import tech.cherri.tpdirect.api.TPDLinePayResult;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDLinePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDLinePayResultListener;
import tech.cherri.tpdirect.exception.TPDLinePayException;

/**
 * Line Pay support
 */
public class LinePay implements TPDGetPrimeFailureCallback, TPDLinePayGetPrimeSuccessCallback, TPDLinePayResultListener {


    private static final String TAG = LinePay.class.getSimpleName();
    private static final int REQUEST_READ_PHONE_STATE = 101;

    /**
     * Holds the latest prime from onSuccess and stays empty until the first success.
     * getLinePayPrime returns it.
     */
    String linePayPrime = "";
    /**
     * Set by mTPDLinePay(int, int) and forwarded to NavigateToAllPay.
     */
    int sppdType = 0;
    /**
     * Once an mTPDLinePay(boolean) call sets this to true, onSuccess skips navigation until a
     * later call sets it back to false.
     */
    boolean isBinding = false;


    MainActivity mainActivity;
    private SharedPreferences settings;
    private Fragment fragment;
    MemberPaidFragment memberPaidFragment;

    private TPDLinePay tpdLinePay;

    int payType;

    public LinePay(MainActivity context) {

        mainActivity = context;

        init();
    }

    public LinePay(MainActivity context, Fragment fm) {
        mainActivity = context;
        fragment = fm;

        init();
    }

    /**
     * Also stores the fragment in UparkingConst.memberPaidFragment, which handlePayResult checks
     * on cancel. init is not called here, so mTPDLinePay fails through onFailure, while
     * handleIncomingIntent prepares tpdLinePay on demand.
     */
    public LinePay(MainActivity context, MemberPaidFragment memberPaidFragment) {
        this.mainActivity = context;
        this.memberPaidFragment = memberPaidFragment;
        UparkingConst.memberPaidFragment = memberPaidFragment;
    }

    public void init() {

        settings = mainActivity.getSharedPreferences("LOGIN", 0);

        prepareLinePay();
    }

    private void prepareLinePay() {

        //檢查裝置是否可使用LinePay
        if (TPDLinePay.isLinePayAvailable(mainActivity)) {
            try {
                // handleIncomingIntent matches on this same callback URI, so the two strings must
                // change together.
                tpdLinePay = new TPDLinePay(mainActivity, "uparking://startup/");

            } catch (TPDLinePayException e) {

                new Activity_logApi(mainActivity, "TPDLinePay 異常", "TPDLinePayException", e.getMessage());

                // The exception text is shown in a dialog only when DEBUG is on. It is always
                // logged.
                if (UparkingConst.DEBUG(mainActivity)) {

                    showMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * If READ_PHONE_STATE is already granted, LINE Pay is prepared at once. Otherwise preparation
     * waits for onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {

        if (mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            prepareLinePay();

        } else {

            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
    }

    private void showMessage(String message) {

        UparkingConst.dialogMessage(mainActivity, message, "", "確定", "", "0");
    }

    /**
     * 取得LinePay 狀態
     * @param status
     * @param msg
     */
    @Override
    public void onFailure(int status, String msg) {

        // Also reached directly from mTPDLinePay with status -1 when tpdLinePay is null. The
        // message dialog is shown whether or not DEBUG is on.
        mainActivity.hideProgressDialog();

        new Activity_logApi(mainActivity, "取得LINE PAY Prime失敗", "onFailure", "GetPrime failed , status = " + status + ", msg : " + msg);

        showMessage("GetPrime failed , status = " + status + ", msg : " + msg);
    }

    /**
     * 取得Tappay Prime
     *
     * @param prime
     */
    @Override
    public void onSuccess(String prime) {

        new Activity_logApi(mainActivity, "取得LINE PAY Prime", "onSuccess", "prime : " + prime);

        linePayPrime = prime;

        // Navigation happens only for a normal payment, meaning no MemberPaidFragment was given
        // and no binding is in progress. The prime is stored in every case.
        if (memberPaidFragment == null && !isBinding) {

            mainActivity.NavigateToAllPay(payType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), sppdType);
        }
    }

    /**
     * 取得 LinePay Result  Url
     *
     * @param payUrl
     */
    public void getLINE_PayUrl(String payUrl) {

        // A null URL or an unprepared tpdLinePay leads to an error dialog instead of a redirect.
        if (payUrl != null && tpdLinePay != null) {

            tpdLinePay.redirectWithUrl(payUrl);

            if (mainActivity != null) mainActivity.hideProgressDialog();
        }
        else {
            UparkingConst.dialogMessage(mainActivity, "Line Pay異常", "交易異常, 請重新操作", "確定", "", "7");
        }
    }


    /**
     * 付款結果的回傳url回來後，透過 TPDLinePayResultListener parse callback url
     *
     * @param intent
     */
    public void handleIncomingIntent(Intent intent) {

        // Only intents whose data string contains the callback URI are handled. All others are
        // ignored.
        if (intent.getDataString() != null && intent.getDataString().contains("uparking://startup/")) {

            // Prepares on demand, so an instance built without init can still parse the result.
            if (tpdLinePay == null) prepareLinePay();

            mainActivity.showProgressDialog();

            // This if has no braces, so the parse call below is its body even with the comment
            // line in between.
            if (tpdLinePay != null)

                //Parse the content of callback url
            tpdLinePay.parseToLinePayResult(mainActivity, intent.getData(), this);
        }
    }

    /**
     * LinePay Parse 成功結果
     *
     * @param result
     */
    @Override
    public void onParseSuccess(TPDLinePayResult result) {

        handlePayResult(result);
    }

    /**
     * LinePay Pars 失敗結果
     *
     * @param status
     * @param message
     */
    @Override
    public void onParseFail(int status, String message) {

        mainActivity.hideProgressDialog();

        new Activity_logApi(mainActivity, "解析失敗", "onParseFail", "Parse LINE Pay result failed  status : " + status + " , msg : " + message);

        // Status 88010 ends after logging, with no dialog.
        if (status == 88010) {
            return;
        }

        String msg = "";

        // The dialog body stays empty unless DEBUG is on.
        if (UparkingConst.DEBUG(mainActivity)) {

            msg = "Parse LINE Pay result failed  status : " + status + " , msg : " + message;
        }

        UparkingConst.dialogMessage(mainActivity, "Line Pay異常", msg, "確定", "", "0");
    }

    //Handle the LINE Pay result

    protected void handlePayResult(TPDLinePayResult payResult) {

        if (payResult != null) {

            // Status 924 clears the bind flag and payment_bkl_id and is logged as a cancel. It
            // then stops if a memberPaidFragment is registered, and does nothing more when the
            // fragment is a BookingMapFragment. Otherwise pay_sppd_type 5 returns to the
            // store-preferential screen and resets the type to 0, and any other value opens
            // PaymentListFragment.
            if (payResult.getStatus() == 924) {

                mainActivity.hideProgressDialog();

                UparkingConst.linepay_is_bind_success = false;

                UparkingConst.payment_bkl_id = "";

                new Activity_logApi(mainActivity, "LINE PAY付款取消", "TPDLinePayResult", "status : " + payResult.getStatus());

                if (UparkingConst.memberPaidFragment != null) {

                    return;
                }
                else {

                    if(fragment instanceof BookingMapFragment) {

                    }
                    else {
                        if (mainActivity != null) {

                            if (UparkingConst.pay_sppd_type == 5) {
                                UparkingConst.dialogMessage(mainActivity, "取消付款", "您已取消付款，若需重新付款請至優惠消息商品頁面進行付款。", "確定", "", "0");
                                UparkingConst.pay_sppd_type = 0;
                                mainActivity.backToAuthorizedStorePreferentialFragment();
                            }
                            else {
                                UparkingConst.dialogMessage(mainActivity, "取消付款", "您已取消付款，若需重新付款請至繳費頁面進行付款。", "確定", "", "0");
                                mainActivity.replaceFragment(new PaymentListFragment());
                            }
                        }
                    }
                }
            }
            else if (payResult.getStatus() == 0) {

                new Activity_logApi(mainActivity, "LINE PAY付款成功", "TPDLinePayResult", "status : " + payResult.getStatus());

                if (mainActivity != null) {

                    // After a bind, the bind flag is cleared and the user info screen is shown. A
                    // normal payment only calls paymentCacheVariableClear, so the progress dialog
                    // is not hidden on this path.
                    if (UparkingConst.linepay_is_bind_success == true) {

                        mainActivity.hideProgressDialog();

                        mainActivity.replaceFragment(new ModifyUserInfoFragment());

                        UparkingConst.linepay_is_bind_success = false;

                    }
                    else {

                        mainActivity.paymentCacheVariableClear();
                    }

                }
            }
            else {

                // Every status other than 924 and 0 gets the generic error dialog.
                mainActivity.hideProgressDialog();

                UparkingConst.dialogMessage(mainActivity, "Line Pay異常", "交易異常, 請重新操作", "確定", "", "0");
            }
        }
    }


    public String getLinePayPrime() {
        return linePayPrime;
    }

    /**
     * Both values are recorded for the navigation in onSuccess. Without a tpdLinePay (init() did
     * not run or LINE Pay is unavailable) the request fails through onFailure.
     */
    public void mTPDLinePay(int _payType, int _sppdType) {

        payType = _payType;

        sppdType = _sppdType;

        if (tpdLinePay == null) {
            onFailure(-1, "此裝置無法使用LINE Pay");
            return;
        }
        //Get Prime
        tpdLinePay.getPrime(this, this);
    }

    /**
     * 綁定交易
     * @param is_binding
     */
    public void mTPDLinePay(boolean is_binding) {

        // Only the bind flag changes here. payType and sppdType keep the values from earlier
        // calls.
        isBinding = is_binding;

        if (tpdLinePay == null) {
            onFailure(-1, "此裝置無法使用LINE Pay");
            return;
        }
        //Get Prime
        tpdLinePay.getPrime(this, this);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_READ_PHONE_STATE: {

                int result = 0;

                if (grantResults.length > 0) {
                    result = grantResults[0];
                }

                // Preparation runs whether the permission was granted or denied.
                prepareLinePay();
            }
        }
    }
}
