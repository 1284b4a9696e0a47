package tech.cherri.tpdirect.exception;

/** Stand-in for the TapPay SDK (billing, not rebuilt): the stand-in never throws it. */
public class TPDPiWalletException extends TPDCustomException {
}
