package tech.cherri.tpdirect.callback;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public interface TPDGooglePayListener {
    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
