/*
 * Holds one page of a booking-log reply: the number of pages and that page's Payment_data entries.
 */
package com.app.uparking.ParkingLotManagement;

import com.app.uparking.DAO.Payment_data;

public class BookingItemData {
    private int total_page;
    private Payment_data[] data;

    public int getTotal_page() {
        return total_page;
    }

    public Payment_data[] getData() {
        return data;
    }
}
