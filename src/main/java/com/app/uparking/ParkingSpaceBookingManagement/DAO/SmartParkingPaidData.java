/*
 * Holds one read-only record: transNo, the lot name, lpr, the start date-time, money and is_paid,
 * all strings, plus a list of files and a list of Smart_parking_paid_array entries, each with a
 * pay date-time and its invoice numbers.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class SmartParkingPaidData {
    private String transNo;
    private String parkingLotName;
    private String lpr;
    private String start_date_time;
    private String money;
    /**
     * This is a string flag, and the class gives no meaning to its values.
     */
    private String is_paid;
    private List<File_Log_array> file_logs_array;
    private List<Smart_parking_paid_array> smart_parking_paid_array;

    public String getTransNo() {
        return transNo;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public String getLpr() {
        return lpr;
    }

    public String getStart_date_time() {
        return start_date_time;
    }

    public String getMoney() {
        return money;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Smart_parking_paid_array> getSmart_parking_paid_array() {
        return smart_parking_paid_array;
    }
}
