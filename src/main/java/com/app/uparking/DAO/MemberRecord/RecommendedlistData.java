/*
 * One row holding m_id, m_sn, join date and m_enable, all as strings. m_enable is text rather than
 * a boolean, so callers must compare it as a string.
 */
package com.app.uparking.DAO.MemberRecord;

public class RecommendedlistData {
    private String m_id;
    private String m_sn;
    private String m_join_date;
    private String m_enable;

    public String getM_id() {
        return m_id;
    }

    public String getM_sn() {
        return m_sn;
    }

    public String getM_join_date() {
        return m_join_date;
    }

    public String getM_enable() {
        return m_enable;
    }
}
