/*
 * Write-only holder for querying the member's records. It carries the token, an activity string, a
 * mode, two int flags, a time range, a cancel flag, paging values, a city, a booking type, booking
 * and lot ids, and a plate number. Every field has a setter and no getter, so a caller sets only
 * the filters it needs and the rest keep their defaults.
 */
package com.app.uparking.RequestKeyToObject;

public class MyRecordRequestKey {
    private String activity;
    private String token;
    private String mode;
    /**
     * The two int flags read 0 when never set, while the string filters stay null. Callers relying
     * on 0 as a value therefore cannot tell it apart from unset.
     */
    private int isInOutReport;
    private int ispaid;
    private String start_datetime;
    private String end_datetime;
    /**
     * Unlike the two int flags, this cancel flag is a String.
     */
    private String is_m_bkl_cancel;
    /**
     * Paging values are strings, as in RequestKeyPojo.
     */
    private String page;
    private String page_count;
    private String plot_city;
    private String book_type;
    private String m_bkl_id;
    private String m_plots_id;
    private String m_ve_plate_no;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setIsInOutReport(int isInOutReport) {
        this.isInOutReport = isInOutReport;
    }

    public void setIspaid(int ispaid) {
        this.ispaid = ispaid;
    }

    public void setStart_datetime(String start_datetime) {
        this.start_datetime = start_datetime;
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }

    public void setIs_m_bkl_cancel(String is_m_bkl_cancel) {
        this.is_m_bkl_cancel = is_m_bkl_cancel;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPage_count(String page_count) {
        this.page_count = page_count;
    }

    public void setPlot_city(String plot_city) {
        this.plot_city = plot_city;
    }

    public void setBook_type(String book_type) {
        this.book_type = book_type;
    }

    public void setM_bkl_id(String m_bkl_id) {
        this.m_bkl_id = m_bkl_id;
    }

    public void setM_plots_id(String m_plots_id) {
        this.m_plots_id = m_plots_id;
    }

    public void setM_ve_plate_no(String m_ve_plate_no) {
        this.m_ve_plate_no = m_ve_plate_no;
    }
}
