package tech.cherri.tpdirect.callback.dto;

/** Stand-in for the TapPay SDK (billing, not rebuilt): the app reads nothing of it. */
public class TPDCardInfoDto {
}
