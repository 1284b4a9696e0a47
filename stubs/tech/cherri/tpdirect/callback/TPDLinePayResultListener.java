package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.api.TPDLinePayResult;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDLinePayResultListener {
    void onParseSuccess(TPDLinePayResult result);

    void onParseFail(int status, String msg);
}
