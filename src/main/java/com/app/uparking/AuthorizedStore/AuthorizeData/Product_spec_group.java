/*
 * Named group of specs: one name and its own Product_spec_array list, both read-only.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import java.util.List;

public class Product_spec_group {
    private String apsg_name;
    private List<Product_spec_array> product_spec_array;

    public String getApsg_name() {
        return apsg_name;
    }

    public List<Product_spec_array> getProduct_spec_array() {
        return product_spec_array;
    }
}
