package tech.cherri.tpdirect.api;

import android.content.Context;
import android.net.Uri;

import stubs.billing.Billing;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDLinePayGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDLinePayResultListener;
import tech.cherri.tpdirect.exception.TPDLinePayException;

/**
 * Stand-in for the TapPay SDK's LINE Pay (billing, not rebuilt; see stubs.billing.Billing):
 * available, as on a phone with the LINE app installed, but no prime and results not paid. When a
 * test set Billing.paid: a generated prime, and a returned result reports the status its link
 * carries (0, paid, without one).
 */
public class TPDLinePay {
    private final Context context;

    public TPDLinePay(Context context, String returnUrl) throws TPDLinePayException {
        this.context = context;
    }

    public static boolean isLinePayAvailable(Context context) {
        return true;
    }

    public void getPrime(final TPDLinePayGetPrimeSuccessCallback success, final TPDGetPrimeFailureCallback failure) {
        Billing.answer(() -> success.onSuccess(Billing.newPrime()), (status, msg) -> failure.onFailure(status, msg));
    }

    public void redirectWithUrl(String paymentUrl) {
        Billing.open(context, paymentUrl);
    }

    public void parseToLinePayResult(Context context, final Uri uri, final TPDLinePayResultListener listener) {
        Billing.later(new Runnable() {
            @Override
            public void run() {
                String status = uri == null ? null : uri.getQueryParameter("status");
                if (Billing.paid) listener.onParseSuccess(new TPDLinePayResult(status == null ? 0 : Integer.parseInt(status)));
                else listener.onParseFail(Billing.UNAVAILABLE, Billing.UNAVAILABLE_MESSAGE);
            }
        });
    }
}
