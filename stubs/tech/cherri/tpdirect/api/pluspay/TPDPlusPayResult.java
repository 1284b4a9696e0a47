package tech.cherri.tpdirect.api.pluspay;

/** Stand-in for the TapPay SDK (billing, not rebuilt): a paid Plus Pay result. */
public class TPDPlusPayResult {
}
