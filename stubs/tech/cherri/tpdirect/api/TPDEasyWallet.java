package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK's Easy Wallet (billing, not rebuilt): the app only declares a field of it. */
public class TPDEasyWallet {
}
