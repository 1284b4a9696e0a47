/*
 * Groups one record's booking, plot, parking space, deposit, device and unpaid-barcode parts, each
 * returned by its getter with no copying or checks.
 */
package com.app.uparking.DAO.MemberRecord2;

import com.app.uparking.DAO.Pkspace_data;

import java.util.List;

public class Data {
    /**
     * Public, unlike the other fields, so callers can read or replace it directly as well as
     * through getBooking_data.
     */
    public Booking_data booking_data;
    private Plot_data plot_data;
    private Pkspace_data pkspace_data;
    private Deposit_data deposit_data;
    private List<Device_Data> device_data;
    private List<Unpaid_barcode_array> unpaid_barcode_array;
    /**
     * The two int flags read as 0 when never set, while can_delete is a String and reads as null.
     */
    private int can_appear;
    private int can_approach;
    private String can_delete;

    public Booking_data getBooking_data() {
        return booking_data;
    }

    public Plot_data getPlot_data() {
        return plot_data;
    }

    public Pkspace_data getPkspace_data() {
        return pkspace_data;
    }

    public Deposit_data getDeposit_data() {
        return deposit_data;
    }

    public List<Device_Data> getDevice_data() {
        return device_data;
    }

    public List<Unpaid_barcode_array> getUnpaid_barcode_array() {
        return unpaid_barcode_array;
    }

    public int getCan_appear() {
        return can_appear;
    }

    public int getCan_approach() {
        return can_approach;
    }

    public String getCan_delete() {
        return can_delete;
    }
}
