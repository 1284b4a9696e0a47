package tech.cherri.tpdirect.callback;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDGetPrimeFailureCallback {
    void onFailure(int status, String msg);
}
