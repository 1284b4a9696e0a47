/*
 * Write-only holder for a booking query by booking id and time range. It carries the token, an
 * activity string, the booking id and the start and end datetimes.
 */
package com.app.uparking.RequestKeyToObject;

public class BookingParkingForUnderPaidRequestKey {
    private String activity;
    private String token;
    private String m_bkl_id;
    /**
     * The datetimes are plain strings. Neither their format nor their order is checked here.
     */
    private String start_datetime;
    private String end_datetime;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_bkl_id(String m_bkl_id) {
        this.m_bkl_id = m_bkl_id;
    }

    public void setStart_datetime(String start_datetime) {
        this.start_datetime = start_datetime;
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }
}
