/*
 * One paid record: id, title, point and two datetimes as strings, an int origin point, and a list
 * of Paid_details. m_pd_point is a string while m_pd_origin_point is an int, so comparing the two
 * needs parsing first.
 */
package com.app.uparking.DAO.MemberRecord;

import java.util.List;

public class MemberRecordPaid_data {
    private String m_pd_id;
    private String m_pd_title;
    private String m_pd_point;
    private int m_pd_origin_point;
    private String m_pd_pay_datetime;
    private String m_pd_limit_datetime;
    private List<Paid_details> paid_details;

    public String getM_pd_id() {
        return m_pd_id;
    }

    public String getM_pd_title() {
        return m_pd_title;
    }

    public String getM_pd_point() {
        return m_pd_point;
    }

    public int getM_pd_origin_point() {
        return m_pd_origin_point;
    }

    public String getM_pd_pay_datetime() {
        return m_pd_pay_datetime;
    }

    public String getM_pd_limit_datetime() {
        return m_pd_limit_datetime;
    }

    public List<Paid_details> getPaid_details() {
        return paid_details;
    }
}
