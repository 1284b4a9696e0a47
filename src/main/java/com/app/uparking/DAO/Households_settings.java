/*
 * A write-only request holder for activity, token, m_plots_id, m_pk_id, an array of cellphone
 * numbers and is_delete, which is a string rather than a boolean. setM_cellphone_array keeps the
 * caller's array reference, so later edits to that array show through.
 */
package com.app.uparking.DAO;

public class Households_settings {
    private String activity;
    private String token;
    private String m_plots_id;
    private String m_pk_id;
    private String[] m_cellphone_array;
    private String is_delete;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_plots_id(String m_plots_id) {
        this.m_plots_id = m_plots_id;
    }

    public void setM_pk_id(String m_pk_id) {
        this.m_pk_id = m_pk_id;
    }

    public void setM_cellphone_array(String[] m_cellphone_array) {
        this.m_cellphone_array = m_cellphone_array;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }
}
