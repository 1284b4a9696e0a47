package tech.cherri.tpdirect.api.pluspay;

import android.content.Context;
import android.net.Uri;

import stubs.billing.Billing;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDPlusPayResultListener;
import tech.cherri.tpdirect.exception.TPDCustomException;

/**
 * Stand-in for the TapPay SDK's Plus Pay (billing, not rebuilt; see stubs.billing.Billing):
 * available, as on a phone with the wallet's app installed, but no prime and results not paid; a
 * test that set Billing.paid gets both.
 */
public class TPDPlusPay {
    private final Context context;

    public TPDPlusPay(Context context, String returnUrl) throws TPDCustomException {
        this.context = context;
    }

    public static boolean isPlusPayAvailable(Context context) {
        return true;
    }

    public void getPrime(final TPDPlusPayGetPrimeSuccessCallback success, final TPDGetPrimeFailureCallback failure) {
        Billing.answer(() -> success.onSuccess(Billing.newPrime()), (status, msg) -> failure.onFailure(status, msg));
    }

    public void redirectWithUrl(String paymentUrl) {
        Billing.open(context, paymentUrl);
    }

    public void parseToPlusPayResult(Context context, Uri uri, final TPDPlusPayResultListener listener) {
        Billing.answer(() -> listener.onParseSuccess(new TPDPlusPayResult()), (status, msg) -> listener.onParseFail(status, msg));
    }
}
