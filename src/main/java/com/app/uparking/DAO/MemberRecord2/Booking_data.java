/*
 * Holds one booking as read-only values: each private field comes back unchanged from its getter,
 * and nothing in the class assigns or checks it. Dates, times and most point amounts are kept as
 * text, and only two point fields are ints.
 */
package com.app.uparking.DAO.MemberRecord2;

import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.DAO.Parking_log;

public class Booking_data {
    private String m_bkl_id;
    private String m_bkl_gov_id;
    private String m_bkl_book_type;
    /**
     * Start and end are each split into a date string and a time string. The class does no
     * parsing, so callers must combine and validate them.
     */
    private String m_bkl_start_date;
    private String m_bkl_start_time;
    private String m_bkl_end_date;
    private String m_bkl_end_time;
    private String m_bkl_total_time;
    /**
     * Both estimate fields here are Strings and read as null when never set, unlike the two int
     * fields below, which read as 0.
     */
    private String m_bkl_estimate_point;
    private String m_bkl_estimate_point_int;
    private int m_bkl_estimate_free_point;
    private int m_bkl_estimate_total_point;
    private String m_bkl_discount_point;
    private String m_bkl_cancel;
    private String m_bkl_is_pd;
    private String m_bkl_transfer_cellphone;
    private String m_bkl_visit_description;
    /**
     * These ids sit beside the nested vehicle_data and its own m_ve_id, and nothing here keeps the
     * two in step.
     */
    private String m_pk_id;
    private String m_ve_id;
    private Vehicle_data vehicle_data;
    private Parking_log parking_log;

    public String getM_bkl_id() {
        return m_bkl_id;
    }

    public String getM_bkl_gov_id() {
        return m_bkl_gov_id;
    }

    public String getM_bkl_book_type() {
        return m_bkl_book_type;
    }

    public String getM_bkl_start_date() {
        return m_bkl_start_date;
    }

    public String getM_bkl_start_time() {
        return m_bkl_start_time;
    }

    public String getM_bkl_end_date() {
        return m_bkl_end_date;
    }

    public String getM_bkl_end_time() {
        return m_bkl_end_time;
    }

    public String getM_bkl_total_time() {
        return m_bkl_total_time;
    }

    public String getM_bkl_estimate_point() {
        return m_bkl_estimate_point;
    }

    public String getM_bkl_estimate_point_int() {
        return m_bkl_estimate_point_int;
    }

    public int getM_bkl_estimate_free_point() {
        return m_bkl_estimate_free_point;
    }

    public int getM_bkl_estimate_total_point() {
        return m_bkl_estimate_total_point;
    }

    public String getM_bkl_discount_point() {
        return m_bkl_discount_point;
    }

    public String getM_bkl_cancel() {
        return m_bkl_cancel;
    }

    public String getM_bkl_is_pd() {
        return m_bkl_is_pd;
    }

    public String getM_bkl_transfer_cellphone() {
        return m_bkl_transfer_cellphone;
    }

    public String getM_bkl_visit_description() {
        return m_bkl_visit_description;
    }

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_ve_id() {
        return m_ve_id;
    }

    public Vehicle_data getVehicle_data() {
        return vehicle_data;
    }

    public Parking_log getParking_log() {
        return parking_log;
    }
}
