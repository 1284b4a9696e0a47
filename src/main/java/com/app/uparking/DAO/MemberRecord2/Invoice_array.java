/*
 * Pairs an invoice number string with an InvoiceSetting object, each returned as stored.
 */
package com.app.uparking.DAO.MemberRecord2;

import com.app.uparking.DAO.InvoiceSetting;

public class Invoice_array {
    private String inv_number;
    private InvoiceSetting inv_arg;

    public String getInv_number() {
        return inv_number;
    }

    public InvoiceSetting getInv_arg() {
        return inv_arg;
    }
}
