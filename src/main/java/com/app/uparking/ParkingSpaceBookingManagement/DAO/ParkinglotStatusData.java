/*
 * Holds one read-only status row: string identifiers, a plate number, a start date-time kept as a
 * string, an int monthly-rental flag and a list of File_Log_array entries.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class ParkinglotStatusData {
    private String m_pk_id;
    private String m_pk_number;
    private String m_plate_no;
    private String m_bkl_start_datetime;
    /**
     * This flag is an int rather than a boolean, and this class defines none of its values, so
     * callers do the comparison themselves.
     */
    private int is_monthly_rental;
    private List<File_Log_array> file_logs_array;

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public String getM_plate_no() {
        return m_plate_no;
    }

    public String getM_bkl_start_datetime() {
        return m_bkl_start_datetime;
    }

    public int getIs_monthly_rental() {
        return is_monthly_rental;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }
}
