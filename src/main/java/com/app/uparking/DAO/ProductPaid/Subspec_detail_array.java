/*
 * Pairs one sub-spec name with its price, both as unparsed Strings.
 */
package com.app.uparking.DAO.ProductPaid;

public class Subspec_detail_array {
    private String assd_name;
    private String assd_price;

    public String getAssd_name() {
        return assd_name;
    }

    public String getAssd_price() {
        return assd_price;
    }
}
