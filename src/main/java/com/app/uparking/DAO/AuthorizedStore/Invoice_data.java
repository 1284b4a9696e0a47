/*
 * Wraps a single invoice description string, read through getInvoice_desc.
 */
package com.app.uparking.DAO.AuthorizedStore;

public class Invoice_data {
    private String invoice_desc;

    public String getInvoice_desc() {
        return invoice_desc;
    }
}
