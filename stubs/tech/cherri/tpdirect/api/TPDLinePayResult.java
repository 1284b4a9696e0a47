package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK (billing, not rebuilt): a LINE Pay result; status 0 is paid. */
public class TPDLinePayResult {
    private final int status;

    TPDLinePayResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
