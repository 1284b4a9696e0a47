/*
 * Read-only record of one m_ppl schedule entry: a date range, a daily time range, pricing, a
 * booking count and a delete mark. It has only getters, so it is filled from outside, and any
 * field not supplied stays null.
 */
package com.app.uparking.DAO;

public class Schedule_data {
    private String m_ppl_id;
    private String m_ppl_start_date;
    private String m_ppl_end_date;
    private String m_ppl_start_time;
    private String m_ppl_end_time;
    private String m_ppl_price_type;
    /**
     * Point price, daily maximum and booking count are Strings like every other field here, so
     * callers must parse them and handle null or non-numeric text.
     */
    private String m_ppl_price_points;
    private String m_ppl_daily_max_price;
    private String m_ppl_price_member_description;
    private String m_booking_cnt;
    private String m_ppl_delete;

    public String getM_ppl_id() {
        return m_ppl_id;
    }

    public String getM_ppl_start_date() {
        return m_ppl_start_date;
    }

    public String getM_ppl_end_date() {
        return m_ppl_end_date;
    }

    public String getM_ppl_start_time() {
        return m_ppl_start_time;
    }

    public String getM_ppl_end_time() {
        return m_ppl_end_time;
    }

    public String getM_ppl_price_type() {
        return m_ppl_price_type;
    }

    public String getM_ppl_price_points() {
        return m_ppl_price_points;
    }

    public String getM_ppl_daily_max_price() {
        return m_ppl_daily_max_price;
    }

    public String getM_ppl_price_member_description() {
        return m_ppl_price_member_description;
    }

    public String getM_booking_cnt() {
        return m_booking_cnt;
    }

    public String getM_ppl_delete() {
        return m_ppl_delete;
    }
}
