/*
 * Holds a read-only remark: a title, a description and a creation date-time kept as a string,
 * which callers must parse to sort remarks by time.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class Remark_data {
    private String rmk_title;
    private String rmk_description;
    private String rmk_create_datetime;

    public String getRmk_title() {
        return rmk_title;
    }

    public String getRmk_description() {
        return rmk_description;
    }

    public String getRmk_create_datetime() {
        return rmk_create_datetime;
    }
}
