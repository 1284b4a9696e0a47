/*
 * Carries the point, reason text, integer reason type and two datetimes of one item nested in
 * BonusPoint_data. Those field names also appear there, but this class has no id or
 * remaining-point field.
 */
package com.app.uparking.DAO;

public class Bonus_point_details {
    private String m_bsl_point;
    private String m_bsl_reason;
    private int m_bsl_reason_type;
    private String m_bsl_created_datetime;
    private String m_bsl_expired_datetime;

    public String getM_bsl_point() {
        return m_bsl_point;
    }

    public String getM_bsl_reason() {
        return m_bsl_reason;
    }

    public int getM_bsl_reason_type() {
        return m_bsl_reason_type;
    }

    public String getM_bsl_created_datetime() {
        return m_bsl_created_datetime;
    }

    public String getM_bsl_expired_datetime() {
        return m_bsl_expired_datetime;
    }
}
