/*
 * A read-only record of one point entry. It holds the id, the point amount and the remaining
 * amount as strings, a reason text with an integer reason type, and creation and expiry datetimes
 * as strings. It also holds a list of Bonus_point_details, each carrying the same point, reason
 * and datetime fields for its own item; the list is null when not filled.
 */
package com.app.uparking.DAO;

import java.util.List;

public class BonusPoint_data {
    private String m_bsl_id;
    private String m_bsl_point;
    private String m_remain_bsl_point;
    private String m_bsl_reason;
    private int m_bsl_reason_type;
    private String m_bsl_created_datetime;
    private String m_bsl_expired_datetime;
    private List<Bonus_point_details> bonus_point_details;

    public String getM_bsl_id() {
        return m_bsl_id;
    }

    public String getM_bsl_point() {
        return m_bsl_point;
    }

    public String getM_remain_bsl_point() {
        return m_remain_bsl_point;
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

    public List<Bonus_point_details> getBonus_point_details() {
        return bonus_point_details;
    }
}
