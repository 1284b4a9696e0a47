package tech.cherri.tpdirect.api;

import android.content.Context;
import android.net.Uri;

import stubs.billing.Billing;
import tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.cherri.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;
import tech.cherri.tpdirect.callback.TPDPiWalletResultListener;
import tech.cherri.tpdirect.exception.TPDPiWalletException;

/**
 * Stand-in for the TapPay SDK's Pi Wallet (billing, not rebuilt; see stubs.billing.Billing):
 * available, as on a phone with the wallet's app installed, but no prime and results not paid; a
 * test that set Billing.paid gets both.
 */
public class TPDPiWallet {
    private final Context context;

    public TPDPiWallet(Context context, String returnUrl) throws TPDPiWalletException {
        this.context = context;
    }

    public static boolean isPiWalletAvailable(Context context) {
        return true;
    }

    public void getPrime(final TPDPiWalletGetPrimeSuccessCallback success, final TPDGetPrimeFailureCallback failure) {
        Billing.answer(() -> success.onSuccess(Billing.newPrime()), (status, msg) -> failure.onFailure(status, msg));
    }

    public void redirectWithUrl(String paymentUrl) {
        Billing.open(context, paymentUrl);
    }

    public void parseToPiWalletResult(Context context, Uri uri, final TPDPiWalletResultListener listener) {
        Billing.answer(() -> listener.onParseSuccess(new TPDPiWalletResult()), (status, msg) -> listener.onParseFail(status, msg));
    }
}
