package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.api.pluspay.TPDPlusPayResult;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDPlusPayResultListener {
    void onParseSuccess(TPDPlusPayResult result);

    void onParseFail(int status, String msg);
}
