/*
 * A read-only record with serial, parking lot name, plate number, amount, discount description and
 * due time as strings, an integer sppd_type, a list of File_Log_array entries and an array of
 * Items. Each item has its own amount and billing cycle. The top-level amount and the item amounts
 * are separate strings, and nothing here sums or checks them against each other.
 */
package com.app.uparking.DAO;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Data_smart_parking {
    private String serial;
    private String parkingLotName;
    private String plate_no;
    private String amount;
    private String discount_desc;
    private String due_time;
    private int sppd_type;
    private List<File_Log_array> file_logs_array;
    private Items[] items;

    public String getSerial() {
        return serial;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount_desc() {
        return discount_desc;
    }

    public String getDue_time() {
        return due_time;
    }

    public int getSppd_type() {
        return sppd_type;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public Items[] getItems() {
        return items;
    }
}
