package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK (billing, not rebuilt): a paid Pi Wallet result. */
public class TPDPiWalletResult {
}
