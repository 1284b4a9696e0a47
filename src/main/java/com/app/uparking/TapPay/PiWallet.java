/*
 * Runs Pi Wallet payments through the TapPay SDK. No constructor prepares anything, so init must
 * run first to build the result callback and the TPDPiWallet, unless handleIncomingIntent prepares
 * them on demand. An mTPDPiWallet overload creates a PiWalletGetPrime, which requests a prime and
 * reports back through showSuccessMessage or showFailureMessage. getPiWalletUrl then redirects to
 * the wallet, and handleIncomingIntent parses the return intent. Screens after a failure are
 * chosen from UparkingConst.pay_sppd_type.
 */
package com.app.uparking.TapPay;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberLevel.MemberPaidFragment;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.UparkingConst;

import tech.cherri.tpdirect.api.TPDPiWallet;
import tech.cherri.tpdirect.api.TPDPiWalletResult;
import tech.cherri.tpdirect.callback.TPDPiWalletResultListener;
import tech.cherri.tpdirect.exception.TPDPiWalletException;

/**
 * Pi Wallet support
 */
public class PiWallet {

    private static final String TAG = PiWallet.class.getSimpleName();
    private static final int REQUEST_READ_PHONE_STATE = 101;

    /**
     * Null until preparePiWallet succeeds. PiWalletGetPrime makes no request while it is null, so
     * neither callback fires.
     */
    private TPDPiWallet tpdPiWallet;
    private TPDPiWalletResultListener piWalletResultCallback;

    private SharedPreferences settings;

    /**
     * Public field closed by dismissProgressDialog. This class never assigns it.
     */
    public ProgressDialog mProgressDialog;
    private Context context;

    /**
     * prime is written by PiWalletGetPrime.onSuccess after showSuccessMessage has already run.
     */
    public String paymentUrl, prime;

    MainActivity mainActivity;
    Fragment fragment;
    MemberPaidFragment memberPaidFragment;
    /**
     * payType and sppdType are set by mTPDPiWallet and forwarded to NavigateToAllPay in
     * showSuccessMessage.
     */
    int payType;
    int sppdType;


    public PiWallet(MainActivity context) {

        mainActivity = context;
    }

    public PiWallet(MainActivity context, Fragment mFragment) {

        mainActivity = context;

        fragment = mFragment;
    }

    /**
     * Also stores the fragment in mainActivity.memberPaidFragment. showSuccessMessage checks this
     * class's own field.
     */
    public PiWallet(MainActivity context, MemberPaidFragment memberPaidFragment) {

        this.mainActivity = context;
        this.memberPaidFragment = memberPaidFragment;
        mainActivity.memberPaidFragment = memberPaidFragment;
    }

    /**
     * The application context and the callback object are set up before the wallet itself.
     */
    public void init() {

        context = mainActivity.getApplicationContext();

        prepareAllCallbackObjects();

        preparePiWallet();
    }

    /**
     * Unlike the other wallets, preparation runs right away even when the permission prompt has
     * just been shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {

        if (mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);

        }

        preparePiWallet();
    }


    public void prepareAllCallbackObjects() {

        // fragment is null when the single-argument constructor was used.
        piWalletResultCallback = new PiWalletResultCallback(mainActivity, fragment);
    }


    private void preparePiWallet() {

        //Check if device is support PiWallet.
        if (TPDPiWallet.isPiWalletAvailable(mainActivity.getApplicationContext())) {

            try {

                // Sandbox or production redirect URI for the payment result
                if (UparkingConst.DEBUG(mainActivity)) {

                    tpdPiWallet = new TPDPiWallet(mainActivity.getApplicationContext(), "https://sandbox.api.parking-service.example/sandbox_api/tappay_api/piwallet_result_display.php");
                }
                else {

                    tpdPiWallet = new TPDPiWallet(mainActivity.getApplicationContext(), "https://api.parking-service.example/api/tappay_api/piwallet_result_display.php");
                }

            } catch (TPDPiWalletException ex) {

                // The failure goes through showFailureMessage, which hides the dialog and logs the
                // message.
                showFailureMessage(ex.getMessage());
            }
        }
    }

    public void handleIncomingIntent(Intent intent) {

        String msg;

        msg = "handleIncomingIntent intent.getDataString()：" + intent.getDataString();

        // Each missing piece is rebuilt on its own, so this works even when init never ran.
        if (tpdPiWallet == null)
            preparePiWallet();

        if (context == null)
            context = mainActivity.getApplicationContext();

        if (piWalletResultCallback == null)
            prepareAllCallbackObjects();

        mainActivity.showProgressDialog();

        //Parse callback url.
        tpdPiWallet.parseToPiWalletResult(mainActivity.getApplicationContext(), intent.getData(), new TPDPiWalletResultListener() {


            //Get parsing result from callback url.
            @Override
            public void onParseSuccess(TPDPiWalletResult result) {


                // A non-null result clears the payment cache without checking the result's status.
                // A null result does nothing.
                if (result != null) {

                    if (mainActivity != null) mainActivity.paymentCacheVariableClear();
                }
            }

            //Parsing failed.
            @Override
            public void onParseFail(int status, String message) {

                dismissProgressDialog();

                UparkingConst.payment_bkl_id = "";

                // Status 88017 only clears payment_bkl_id. Any other status shows a cancel dialog:
                // type 5 returns to the store-preferential screen and resets the type to 0, while
                // any other type opens PaymentListFragment.
                if (status != 88017 && mainActivity != null) {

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
        });
    }

    protected void dismissProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 導向pi 錢包
     * @param paymentUrl
     */
    public void getPiWalletUrl(String paymentUrl) {

        // A null URL or an unprepared wallet leads to an error dialog instead of a redirect.
        if (paymentUrl != null && tpdPiWallet != null) {

            tpdPiWallet.redirectWithUrl(paymentUrl);

            if (mainActivity != null) mainActivity.hideProgressDialog();

        }
        else {
            UparkingConst.dialogMessage(mainActivity, "PiWallet異常", "交易異常, 請重新操作", "確定", "", "7");
        }
    }

    /**
     * Shows the user nothing. It hides the activity's progress dialog and logs the failure.
     */
    public void showFailureMessage(String msg) {

        if (mainActivity != null) {

            mainActivity.hideProgressDialog();
        }

        new Activity_logApi(mainActivity, "PiWallet", "showFailureMessage", "GetPrime failed msg:" + msg);
    }

    /**
     * Navigates only when this instance was not built with a MemberPaidFragment.
     */
    public void showSuccessMessage(String prime) {

        new Activity_logApi(mainActivity, "PiWallet", "showSuccessMessage", "prime : " + prime);

        if (memberPaidFragment == null) {

            mainActivity.NavigateToAllPay(payType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), sppdType);
        }
    }


    /**
     * 沒有其它交易 (直接使用當前 Tab Layout 方法)
     * @param payType
     * @param sppdType
     */
    public void mTPDPiWallet(int payType, int sppdType) {

        this.payType = payType;

        this.sppdType = sppdType;

        new PiWalletGetPrime(this, tpdPiWallet);
    }

    /**
     * 使用其它交易 方法 (無當前交易)
     * @param url
     * @param payType
     */
    public void mTPDPiWallet(String url, int payType, String payBklId) {

        // sppdType keeps its earlier value, which is 0 if it was never set.
        this.payType = payType;

        new PiWalletGetPrime(this, tpdPiWallet);


    }


}
