/*
 * Builds a request object with setters only: an activity, a token, a list of space ids, separate
 * start and end dates and times, price-point and daily-maximum values, a free-point value, m_ve_id
 * and a visit description. With no getters, the private fields can only be read from outside
 * through reflection. Every value, prices included, is a string that the caller has to format.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class PushParkingSpace {
    private String activity;
    private String token;
    /**
     * The list reference is stored exactly as passed, so later changes to the caller's list also
     * show through this field.
     */
    private List<String> m_pk_id_array;
    /**
     * Dates and times are kept in separate fields, and nothing here checks that the end comes
     * after the start.
     */
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String m_br_price_points;
    private String m_br_daily_max_price;
    private String free_point;
    private String m_ve_id;
    private String m_bkl_visit_description;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_pk_id_array(List<String> m_pk_id_array) {
        this.m_pk_id_array = m_pk_id_array;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setM_br_price_points(String m_br_price_points) {
        this.m_br_price_points = m_br_price_points;
    }

    public void setM_br_daily_max_price(String m_br_daily_max_price) {
        this.m_br_daily_max_price = m_br_daily_max_price;
    }

    public void setFree_point(String free_point) {
        this.free_point = free_point;
    }

    public void setM_ve_id(String m_ve_id) {
        this.m_ve_id = m_ve_id;
    }

    public void setM_bkl_visit_description(String m_bkl_visit_description) {
        this.m_bkl_visit_description = m_bkl_visit_description;
    }
}
