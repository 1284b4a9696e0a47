/*
 * Holds one pay date-time, kept as a string, together with the list of Invoice_array entries that
 * go with it.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class Smart_parking_paid_array {
    private String sppd_pay_datetime;
    private List<Invoice_array> invoice_array;

    public String getSppd_pay_datetime() {
        return sppd_pay_datetime;
    }

    public List<Invoice_array> getInvoice_array() {
        return invoice_array;
    }
}
