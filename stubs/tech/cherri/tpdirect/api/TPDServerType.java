package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK (billing, not rebuilt; see stubs.billing.Billing). */
public enum TPDServerType {
    Sandbox, Production
}
