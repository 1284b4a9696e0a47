package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK (billing, not rebuilt): the card networks Google Pay offers. */
public class TPDMerchant {
    TPDCard.CardType[] supportedNetworks;

    public void setSupportedNetworks(TPDCard.CardType[] networks) {
        supportedNetworks = networks;
    }
}
