/*
 * Obtains a TapPay prime from a stored credit card and forwards it to
 * MainActivity.NavigateToAllPay. mTPDDirectPay records both type values, picks the selected card
 * or else the member's first stored card, splits its valid date, shows a progress dialog and asks
 * TPDCard for a token. TapPay then calls back onSuccess or onFailure on this same object, so one
 * instance serves one payment at a time.
 */
package com.app.uparking.TapPay;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.CreditCardObject.CreditCard;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

import java.util.ArrayList;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.callback.TPDCardGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Credit card support: turns the selected card (or the member's first saved card) into a TapPay
 * prime and hands it to MainActivity.NavigateToAllPay, as GooglePay and LinePay do.
 */
public class DirectPay implements TPDCardGetPrimeSuccessCallback, TPDGetPrimeFailureCallback {

    /**
     * Used both to start the request and to report the callbacks' results.
     */
    private MainActivity mainActivity;
    /**
     * Set on each call and read back in onSuccess. A second call before the callback arrives
     * overwrites both values.
     */
    private int payType;
    private int sppdType;

    public DirectPay(MainActivity context, Fragment fm) {
        mainActivity = context;
    }

    /**
     * Both values are kept for onSuccess; the booking id and amount come from UparkingConst.
     */
    public void mTPDDirectPay(int payType, int sppdType) {
        this.payType = payType;
        this.sppdType = sppdType;

        CreditCard card = UparkingConst.selCreaditCard;
        // With no card selected, the first card stored for the member is used. An empty list
        // leaves card null.
        if (card == null) {
            MemberInfo memberInfo = UparkingUtil.GetMemberInfo(mainActivity);
            ArrayList<CreditCard> cards = UparkingUtil.GetCredirCards(mainActivity, memberInfo.getMember_id());
            if (cards.size() > 0) card = cards.get(0);
        }
        // With no card at all, a message is shown and the method returns before any dialog opens.
        if (card == null) {
            mainActivity.mSnackbarMessage("請先至會員頁面新增信用卡");
            return;
        }

        // ValidDate is yyyyMM, as CustomPayFragment stores it.
        StringBuffer cardNumber = new StringBuffer(card.CreditCardNumber);
        // For example, a ValidDate of "202712" gives month "12" (from index 4) and year "27"
        // (indexes 2 to 3). A value shorter than four characters makes substring throw.
        StringBuffer expirationMonth = new StringBuffer(card.ValidDate.substring(4));
        StringBuffer expirationYear = new StringBuffer(card.ValidDate.substring(2, 4));
        StringBuffer security = new StringBuffer(card.VerifyCode);

        // onFailure hides this dialog. onSuccess does not, so the dialog is still up when
        // NavigateToAllPay is called.
        mainActivity.showProgressDialog();
        TPDCard tpdCard = new TPDCard(mainActivity.getApplicationContext(), cardNumber, expirationMonth, expirationYear, security)
                .onSuccessCallback(this).onFailureCallback(this);
        // The token request runs asynchronously. Its result arrives only through the callbacks
        // registered above.
        tpdCard.createToken("UNKNOWN");
    }

    @Override
    public void onSuccess(String prime, TPDCardInfoDto cardInfo, String cardIdentifier, TPDMerchantReferenceInfoDto merchantReferenceInfo) {
        // The prime is logged through Activity_logApi before it is used.
        new Activity_logApi(mainActivity, "取得信用卡 Prime", "onSuccess", "prime : " + prime);
        // The amount global is passed as a string through String.valueOf. The payType and sppdType
        // stored by mTPDDirectPay are passed through unchanged.
        mainActivity.NavigateToAllPay(payType, prime, UparkingConst.payment_bkl_id, String.valueOf(UparkingConst.amount), sppdType);
    }

    @Override
    public void onFailure(int status, String msg) {
        mainActivity.hideProgressDialog();
        // The status code and message are logged, then the message is shown to the user.
        new Activity_logApi(mainActivity, "取得信用卡 Prime失敗", "onFailure", "status : " + status + " , msg : " + msg);
        mainActivity.mSnackbarMessage("信用卡交易失敗, " + msg);
    }
}
