/*
 * Keeps one unpaid item's barcode URL and trade-platform string, both null when unset.
 */
package com.app.uparking.DAO.MemberRecord2;

public class Unpaid_barcode_array {
    private String barcode_url;
    private String m_dpt_trade_platform;

    public String getBarcode_url() {
        return barcode_url;
    }

    public String getM_dpt_trade_platform() {
        return m_dpt_trade_platform;
    }
}
