/*
 * A read-only row of seven values, each with a getter and no setter. No code here assigns the
 * fields, so every getter returns null until they are filled from outside the class's methods.
 * fee, paid_back and bonus_point are strings, so any arithmetic on them needs parsing first.
 */
package com.app.uparking.DAO.AuthorizedStore;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Remark_data;

import java.util.List;

public class AuthorizedStorePaidData {
    private String as_name;
    private String datetime;
    private String fee;
    private String paid_back;
    private String bonus_point;
    private List<Remark_data> remark;
    private List<Invoice_data> invoice_data;

    public String getAs_name() {
        return as_name;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFee() {
        return fee;
    }

    public String getPaid_back() {
        return paid_back;
    }

    public String getBonus_point() {
        return bonus_point;
    }

    public List<Remark_data> getRemark() {
        return remark;
    }

    public List<Invoice_data> getInvoice_data() {
        return invoice_data;
    }
}
