package com.app.uparking.DAO;

import com.app.uparking.DAO.AuthorizedStore.AuthorizedStorePaidData;

/**
 * One row of GetAuthorizedStorePaidAndTakeOut. m_aspd_takeout_reason tells the kinds apart as the
 * filter does: "1" a payment received (m_aspd_id), "2" a take-out (m_aspd_takeout_id, status "0"
 * 處理中, "1" 已匯款, "2" 已取消).
 */
public class PaidAndTakeOutData extends AuthorizedStorePaidData {
    private String m_aspd_takeout_reason;
    private String m_aspd_id;
    private String m_aspd_is_refund;
    private String m_aspd_invoice_is_invalid;
    private String m_aspd_takeout_id;
    private String m_aspd_takeout_status;

    public String getM_aspd_takeout_reason() {
        return m_aspd_takeout_reason;
    }

    public String getM_aspd_id() {
        return m_aspd_id;
    }

    public String getM_aspd_is_refund() {
        return m_aspd_is_refund;
    }

    public String getM_aspd_invoice_is_invalid() {
        return m_aspd_invoice_is_invalid;
    }

    public String getM_aspd_takeout_id() {
        return m_aspd_takeout_id;
    }

    public String getM_aspd_takeout_status() {
        return m_aspd_takeout_status;
    }
}
