/*
 * Holds one invoice number string, listed under Smart_parking_paid_array's invoice_array.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class Invoice_array {
    private String inv_number;

    public String getInv_number() {
        return inv_number;
    }
}
