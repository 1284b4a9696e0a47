/*
 * Read-only invoice preferences: carrier type and number, a separate citizen carrier number,
 * customer identifier, name, address, email and phone, and the Print, Donation and LoveCode
 * strings. Field names start with a capital letter, and the Carruer spelling is used, so any
 * name-based mapping must match these names exactly. MemberInfo nests one instance, returned by
 * its getInvoiceSetting.
 */
package com.app.uparking.DAO;

public class InvoiceSetting {
    private String CarruerType;
    private String CarruerNum;
    private String CitizenCarruerNum;
    private String CustomerIdentifier;
    private String CustomerName;
    private String CustomerAddr;
    private String CustomerEmail;
    private String CustomerPhone;
    private String Print;
    private String Donation;
    private String LoveCode;

    public String getCarruerType() {
        return CarruerType;
    }

    public String getCarruerNum() {
        return CarruerNum;
    }

    public String getCitizenCarruerNum() {
        return CitizenCarruerNum;
    }

    public String getCustomerIdentifier() {
        return CustomerIdentifier;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerAddr() {
        return CustomerAddr;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public String getPrint() {
        return Print;
    }

    public String getDonation() {
        return Donation;
    }

    public String getLoveCode() {
        return LoveCode;
    }
}
