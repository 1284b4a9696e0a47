package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.api.TPDPiWalletResult;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDPiWalletResultListener {
    void onParseSuccess(TPDPiWalletResult result);

    void onParseFail(int status, String msg);
}
