package com.app.uparking.DAO;

/**
 * The member's e-invoice choice, kept as JSON on the device and sent as invoice arguments.
 * SelIndex: 0 member carrier, 1 donation, 2 business ID, 3 mobile barcode, 4 citizen certificate.
 */
public class ElectronicReceipt {
    public int SelIndex;
    public int DonationSelIndex;
    public String CarruerType = "";
    public String CarruerNum = "";
    public String CarruerNum1_Cellphone = "";
    public String CarruerNum2_Citizen = "";
    public String CitizenCarruerNum = "";
    public String CustomerID = "";
    public String CustomerIdentifier = "";
    public String CustomerName = "";
    public String CustomerAddr = "";
    public String CustomerEmail = "";
    public String CustomerPhone = "";
    public String Print = "";
    public String Donation = "";
    public String LoveCode = "";
    public String CustomLoveCode = "";

    public int getSelIndex() {
        return SelIndex;
    }

    public void setSelIndex(int selIndex) {
        SelIndex = selIndex;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }
}
