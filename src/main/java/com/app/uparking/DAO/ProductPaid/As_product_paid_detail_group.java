/*
 * Describes one paid product line: description, quantity and total price as Strings, one Apts_data
 * and a list of sub-spec groups.
 */
package com.app.uparking.DAO.ProductPaid;

import java.util.List;

public class As_product_paid_detail_group {
    private String appd_description;
    private String appd_quantity;
    /**
     * Quantity and total price are stored as given; nothing here multiplies them or checks them
     * against the price in apts_data.
     */
    private String appd_total_price;
    private Apts_data apts_data;
    private List<Subsepc_group_detail_array> subspec_group_detail_array;

    public String getAppd_description() {
        return appd_description;
    }

    public String getAppd_quantity() {
        return appd_quantity;
    }

    public String getAppd_total_price() {
        return appd_total_price;
    }

    public Apts_data getApts_data() {
        return apts_data;
    }

    public List<Subsepc_group_detail_array> getSubspec_group_detail_array() {
        return subspec_group_detail_array;
    }
}
