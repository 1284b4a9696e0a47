package tech.cherri.tpdirect.api;

/** Stand-in for the TapPay SDK (billing, not rebuilt): what Google Pay asks of the buyer. */
public class TPDConsumer {
    boolean phoneNumberRequired, shippingAddressRequired, emailRequired;

    public void setPhoneNumberRequired(boolean required) {
        phoneNumberRequired = required;
    }

    public void setShippingAddressRequired(boolean required) {
        shippingAddressRequired = required;
    }

    public void setEmailRequired(boolean required) {
        emailRequired = required;
    }
}
