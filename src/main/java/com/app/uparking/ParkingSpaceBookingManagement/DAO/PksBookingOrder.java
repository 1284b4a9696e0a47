/*
 * Builds a request object through setters: an activity name, a token, a booking id, a credit mode
 * and a long run of optional card, period, customer and carrier strings, plus an int TaxType. Only
 * booking_id can be read back through a getter. Every other field is private and is never read in
 * this class, so any code that consumes them has to reach the fields directly, for example through
 * reflection.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class PksBookingOrder {
    /**
     * String fields that are never set stay null. Nothing here requires activity or token to be
     * set, so the caller has to supply them.
     */
    private String activity;
    private String token;
    /**
     * This is the only field with both a getter and a setter, so code can read back which booking
     * the object targets.
     */
    private String booking_id;
    private String allpay_credit_mode;
    private String CreditInstallment;
    private String InstallmentAmount;
    private String Redeem;
    private String UnionPay;
    private String PeriodAmount;
    private String PeriodType;
    private String Frequency;
    private String ExecTimes;
    private String CustomerAddr;
    private String CustomerPhone;
    private String CustomerEmail;
    private String CustomerIdentifier;
    private String CustomerName;
    /**
     * The field names keep their spelling and casing exactly as written, CarruerType and the
     * capitalised names included, so renaming one changes the name any reflective reader sees.
     */
    private String CarruerType;
    private String CarruerNum;
    private String Donation;
    private String LoveCode;
    private String Print;
    private String CustomerID;
    /**
     * TaxType is the only non-string field. As a primitive it is 0 when setTaxType is never
     * called, so an unset value cannot be told apart from an explicit 0.
     */
    private int TaxType;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBooking_id() {
        return booking_id;
    }

    /**
     * The setter stores the id as given, with no check, so an empty or null id is kept unchanged.
     */
    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setAllpay_credit_mode(String allpay_credit_mode) {
        this.allpay_credit_mode = allpay_credit_mode;
    }

    public void setCreditInstallment(String CreditInstallment) {
        this.CreditInstallment = CreditInstallment;
    }

    public void setInstallmentAmount(String InstallmentAmount) {
        this.InstallmentAmount = InstallmentAmount;
    }

    public void setRedeem(String Redeem) {
        this.Redeem = Redeem;
    }

    public void setUnionPay(String UnionPay) {
        this.UnionPay = UnionPay;
    }

    public void setPeriodAmount(String PeriodAmount) {
        this.PeriodAmount = PeriodAmount;
    }

    public void setPeriodType(String PeriodType) {
        this.PeriodType = PeriodType;
    }

    public void setFrequency(String Frequency) {
        this.Frequency = Frequency;
    }

    public void setExecTimes(String ExecTimes) {
        this.ExecTimes = ExecTimes;
    }

    public void setCustomerAddr(String CustomerAddr) {
        this.CustomerAddr = CustomerAddr;
    }

    public void setCustomerPhone(String CustomerPhone) {
        this.CustomerPhone = CustomerPhone;
    }

    public void setCustomerEmail(String CustomerEmail) {
        this.CustomerEmail = CustomerEmail;
    }

    public void setCustomerIdentifier(String CustomerIdentifier) {
        this.CustomerIdentifier = CustomerIdentifier;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public void setCarruerType(String CarruerType) {
        this.CarruerType = CarruerType;
    }

    public void setCarruerNum(String CarruerNum) {
        this.CarruerNum = CarruerNum;
    }

    public void setDonation(String Donation) {
        this.Donation = Donation;
    }

    public void setLoveCode(String LoveCode) {
        this.LoveCode = LoveCode;
    }

    public void setPrint(String Print) {
        this.Print = Print;
    }

    public void setCustomerID(String CustomerID) {
        this.CustomerID = CustomerID;
    }

    public void setTaxType(int TaxType) {
        this.TaxType = TaxType;
    }
}
