/*
 * Keeps a single price as text, with no parsing here.
 */
package com.app.uparking.DAO.ProductPaid;

public class Apts_data {
    private String apts_price;

    public String getApts_price() {
        return apts_price;
    }
}
