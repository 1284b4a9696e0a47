/*
 * A write-only record: a caller creates it, fills fields one setter at a time and passes the
 * object on, since no getter reads anything back. Fields left unset keep Java defaults: null for
 * the strings and the list, and 0 for type, both age bounds and sex.
 */
package com.app.uparking.DAO.AuthorizedStore;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;

import java.util.List;

public class AuthorizedStoreAdData {
    private String activity;
    private String token;
    private int type;
    private String m_as_id;
    private String m_asad_area;
    private String m_asad_district;
    private int m_asad_age_max;
    private int m_asad_age_min;
    private int m_asad_sex;
    private String m_asad_title;
    private String m_asad_content;
    private String m_asad_my_intro;
    /**
     * setM_asad_url_array stores the caller's list reference as given, so later changes to that
     * list show through this object.
     */
    private List<Pnl_url_array> m_asad_url_array;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setM_as_id(String m_as_id) {
        this.m_as_id = m_as_id;
    }

    public void setM_asad_area(String m_asad_area) {
        this.m_asad_area = m_asad_area;
    }

    public void setM_asad_district(String m_asad_district) {
        this.m_asad_district = m_asad_district;
    }

    public void setM_asad_age_max(int m_asad_age_max) {
        this.m_asad_age_max = m_asad_age_max;
    }

    public void setM_asad_age_min(int m_asad_age_min) {
        this.m_asad_age_min = m_asad_age_min;
    }

    public void setM_asad_sex(int m_asad_sex) {
        this.m_asad_sex = m_asad_sex;
    }

    public void setM_asad_title(String m_asad_title) {
        this.m_asad_title = m_asad_title;
    }

    public void setM_asad_content(String m_asad_content) {
        this.m_asad_content = m_asad_content;
    }

    public void setM_asad_my_intro(String m_asad_my_intro) {
        this.m_asad_my_intro = m_asad_my_intro;
    }

    public void setM_asad_url_array(List<Pnl_url_array> m_asad_url_array) {
        this.m_asad_url_array = m_asad_url_array;
    }
}
