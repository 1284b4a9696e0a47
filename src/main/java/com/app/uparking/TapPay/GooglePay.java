/*
 * Runs the Google Pay checkout through the TapPay SDK for MainActivity. The first two constructors
 * call init, which builds a TPDGooglePay. The MemberPaidFragment constructor does not, so
 * tpdGooglePay stays null until preparePayWithGoogle is called. An onGooglePay overload saves
 * order details in UparkingConst static fields and opens the payment sheet with request code 102.
 * The activity result for that code must then be passed to onActivityResult. A RESULT_OK result is
 * exchanged for a TapPay prime, and onSuccess hands it to MainActivity.NavigateToAllPay. Cancel
 * and error results clear payment_bkl_id and pick a screen from pay_sppd_type.
 */
package com.app.uparking.TapPay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import com.app.uparking.UparkingConst;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDConsumer;
import tech.cherri.tpdirect.api.TPDGooglePay;
import tech.cherri.tpdirect.api.TPDMerchant;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGooglePayListener;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Google Pay support
 */
public class GooglePay implements TPDGooglePayListener, TPDGetPrimeFailureCallback, TPDGooglePayGetPrimeSuccessCallback {

    private static final String TAG = GooglePay.class.getSimpleName();

    /**
     * Card networks passed to TPDMerchant.setSupportedNetworks, which decides which cards the
     * Google Pay sheet lists.
     */
    private TPDCard.CardType [] allowedNetworks ={TPDCard.CardType.Visa, TPDCard.CardType.MasterCard, TPDCard.CardType.JCB, TPDCard.CardType.AmericanExpress};

    /**
     * Null until preparePayWithGoogle succeeds. While it is null, both onGooglePay overloads
     * return without opening the payment sheet.
     */
    private TPDGooglePay tpdGooglePay;
    /**
     * The PaymentData from the latest RESULT_OK result, which is the input for getPrimeFromTapPay.
     */
    private PaymentData paymentData;
    private MainActivity mContext;
    private Fragment fragment;
    private MemberPaidFragment memberPaidFragment;

    /**
     * requestPayment sends this code and onActivityResult only acts on results with it, so the two
     * must stay equal.
     */
    private final static int LOAD_PAYMENT_DATA_REQUEST_CODE  = 102;
    /**
     * Request code for the READ_PHONE_STATE prompt. onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;

    public GooglePay(MainActivity context) {

        mContext = context;
        init();
    }

    public GooglePay(MainActivity context, Fragment fm) {

        mContext = context;
        fragment = fm;
        init();

    }

    /**
     * Also stores the fragment in mContext.memberPaidFragment, which onSuccess checks before
     * navigating when PayType is 1. init is not called here, so onGooglePay does nothing until
     * preparePayWithGoogle has run.
     */
    public GooglePay(MainActivity context, MemberPaidFragment memberPaidFragment) {
        this.mContext = context;
        this.memberPaidFragment = memberPaidFragment;
        mContext.memberPaidFragment = memberPaidFragment;
    }

    public void init() {

        preparePayWithGoogle();
    }

    /**
     * 檢查Google Pay 是否可行
     */
    @Override
    public void onReadyToPayChecked(boolean isReady, String err) {

        // The availability result is only logged. isReady does not block a later onGooglePay call.
        new Activity_logApi(mContext, "檢查Google Pay", "onReadyToPayChecked", "ReadyToPayChecked" + isReady +"," +err);
    }

    /**
     * 準備Google pay
     */
    public void preparePayWithGoogle() {
        // Any setup exception is caught and logged, so tpdGooglePay keeps its earlier value.
        try {
            TPDMerchant tpdMerchant = new TPDMerchant();

            // 這為必備需要設定 Supported Networks 來決定GooglePay 哪幾種信用卡的顯示
            tpdMerchant.setSupportedNetworks(allowedNetworks);

            // 如果需要收集顧客資訊時透過GooglePay 可藉由 TPDConsumer 來設定需要顧客提供哪些資訊
            // (需要提供顧客電話號碼、運送信資訊、E-mail等)
            TPDConsumer tpdConsumer = new TPDConsumer();
            // The sheet will ask the customer for a phone number, a shipping address and an e-mail
            // address.
            tpdConsumer.setPhoneNumberRequired(true);
            tpdConsumer.setShippingAddressRequired(true);
            tpdConsumer.setEmailRequired(true);
            // 透過TPDGooglePay物件來使用或提供GooglePay支援
            tpdGooglePay = new TPDGooglePay(mContext, tpdMerchant,tpdConsumer);

            // isGooglePayAvailable reports back asynchronously through onReadyToPayChecked on this
            // object.
            if(tpdGooglePay != null)
                tpdGooglePay.isGooglePayAvailable(this);

        }
        catch (Exception e) {

            new Activity_logApi(mContext, "準備Google Pay失敗", "preparePayWithGoogle", "exception : " + e.getMessage());
        }

    }

    public void onGooglePay(String booking_id, String estimatePoint) {

        // Saved in UparkingConst static fields. Nothing in this class reads them back.
        UparkingConst.estimatePoint = estimatePoint;
        UparkingConst.booking_id = booking_id;

        // The string is sent unchanged as a final TWD total. For example, estimatePoint "150"
        // requests 150 TWD.
        TransactionInfo transactionInfo = TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                // 目前上線需為 TWD
                .setTotalPrice(estimatePoint)
                .setCurrencyCode("TWD")
                .build();

        // When preparation failed or never ran, the request is dropped without any callback or
        // message.
        if (tpdGooglePay == null)
            return;

        tpdGooglePay.requestPayment(transactionInfo, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    public void onGooglePay(String totalPrice, int pay_sppd_type) {

        // Saved so that onActivityResult can choose the screen to show after a cancel or error,
        // and so that onSuccess can forward it to NavigateToAllPay.
        UparkingConst.pay_sppd_type = pay_sppd_type;

        TransactionInfo transactionInfo = TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                // 目前上線需為 TWD
                .setTotalPrice(totalPrice)
                .setCurrencyCode("TWD")
                .build();

        if (tpdGooglePay == null)
            return;

        tpdGooglePay.requestPayment(transactionInfo, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * The progress dialog shown here is hidden again by onFailure. getPrime reports the outcome to
     * onSuccess or onFailure on this object.
     */
    private void getPrimeFromTapPay(PaymentData paymentData) {

        if (mContext != null)
            mContext.showProgressDialog();

        tpdGooglePay.getPrime(paymentData, this, this);
    }

    /**
     * Google Pay 的結果
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code fall through without any effect.
        switch (requestCode) {

            case LOAD_PAYMENT_DATA_REQUEST_CODE:

                switch (resultCode) {

                    case Activity.RESULT_OK:

                        paymentData = PaymentData.getFromIntent(data);

                        getPrimeFromTapPay(paymentData);

                        break;
                    case Activity.RESULT_CANCELED:

                        // Cancel with pay_sppd_type 5 clears payment_bkl_id, hides the dialog,
                        // resets the type to 0 and goes back to the store-preferential screen. The
                        // return skips the generic navigation below.
                        if (mContext != null) {

                            if (UparkingConst.pay_sppd_type == 5) {
                                UparkingConst.payment_bkl_id = "";
                                mContext.hideProgressDialog();
                                UparkingConst.pay_sppd_type = 0;
                                mContext.backToAuthorizedStorePreferentialFragment();

                                return;
                            }
                            UparkingConst.payment_bkl_id = "";
                            mContext.hideProgressDialog();

                            // pay_sppd_type 7 opens ModifyUserInfoFragment and any other value
                            // opens PaymentListFragment. In both cases the type is not reset.
                            if (UparkingConst.pay_sppd_type== 7) {
                                mContext.replaceFragment(new ModifyUserInfoFragment());
                            }
                            else {
                                mContext.replaceFragment(new PaymentListFragment());
                            }
                        }
                        break;
                    // Error ends on the same screens as cancel. Here payment_bkl_id is cleared
                    // before the type-5 check rather than in each branch.
                    case AutoResolveHelper.RESULT_ERROR:

                        if (mContext != null) {
                            UparkingConst.payment_bkl_id = "";
                            mContext.hideProgressDialog();

                            if (UparkingConst.pay_sppd_type == 5) {
                                UparkingConst.pay_sppd_type = 0;
                                mContext.backToAuthorizedStorePreferentialFragment();

                                return;
                            }

                            if (UparkingConst.pay_sppd_type== 7) {
                                mContext.replaceFragment(new ModifyUserInfoFragment());
                            }
                            else {
                                mContext.replaceFragment(new PaymentListFragment());
                            }
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * 取得Google Pay 狀態
     * @param status
     * @param msg
     */
    @Override
    public void onFailure(int status, String msg) {

        // The raw status and message appear in a snackbar only when UparkingConst.DEBUG returns
        // true.
        if (UparkingConst.DEBUG(mContext) && mContext != null)
            mContext.mSnackbarMessage("onFailure status : " + status + " , msg : " + msg);

        if (mContext != null) {

            mContext.hideProgressDialog();
            new Activity_logApi(mContext, "Google Pay回傳失敗", "onFailure", "onFailure status : " + status + " , msg : " + msg);
        }


    }

    /**
     * 取得Tappay Prime
     * @param prime
     * @param cardInfo
     * @param merchantReferenceInfo
     */
    @Override
    public void onSuccess(String prime, TPDCardInfoDto cardInfo, TPDMerchantReferenceInfoDto merchantReferenceInfo) {

        new Activity_logApi(mContext, "取得Google Pay Prime", "onSuccess", "prime : " + prime);

        // With PayType 1, navigation happens only while MainActivity holds no memberPaidFragment.
        // Any other PayType always navigates. The amount is converted with String.valueOf, so an
        // amount of 150 is passed as "150".
        if (UparkingConst.PayType == 1) {

            if (mContext.memberPaidFragment == null) {

                mContext.NavigateToAllPay(UparkingConst.PayType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), UparkingConst.pay_sppd_type );
            }
        }
        else {
            mContext.NavigateToAllPay(UparkingConst.PayType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), UparkingConst.pay_sppd_type);
        }
    }

    /**
     * If READ_PHONE_STATE is already granted, Google Pay is prepared at once. Otherwise the system
     * prompt is shown and preparation waits for onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {

        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            preparePayWithGoogle();
        } else {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_READ_PHONE_STATE: {

                int result = 0;

                if (grantResults.length > 0) {
                    result = grantResults[0];
                }

                // Preparation runs whether the permission was granted or denied.
                preparePayWithGoogle();
            }
        }
    }

}
