/*
 * Write-only holder for deleting a booking. It carries the token, an activity string, a
 * parking-space id, a booking id and a file id, each with its own setter. Fields left unset stay
 * null.
 */
package com.app.uparking.RequestKeyToObject;

public class DeleteBookingRequestKey {
    private String activity;
    private String token;
    private String m_pk_id;
    private String m_bkl_id;
    private String fl_id;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_pk_id(String m_pk_id) {
        this.m_pk_id = m_pk_id;
    }

    public void setM_bkl_id(String m_bkl_id) {
        this.m_bkl_id = m_bkl_id;
    }

    public void setFl_id(String fl_id) {
        this.fl_id = fl_id;
    }
}
