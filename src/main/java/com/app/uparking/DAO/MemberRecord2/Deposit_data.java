/*
 * Pairs a payment time, kept as an unparsed string, with a list of Invoice_array entries; both
 * read as null when never set.
 */
package com.app.uparking.DAO.MemberRecord2;

import java.util.List;

public class Deposit_data {
    private String m_dpt_pay_datetime;
    private List<Invoice_array> invoice_array;

    public String getM_dpt_pay_datetime() {
        return m_dpt_pay_datetime;
    }

    public List<Invoice_array> getInvoice_array() {
        return invoice_array;
    }
}
