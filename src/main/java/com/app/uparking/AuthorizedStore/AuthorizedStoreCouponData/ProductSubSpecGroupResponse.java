/*
 * Wrapper around a list of ProductSubSpecGroupData, null until set.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import java.util.List;

public class ProductSubSpecGroupResponse {
    private List<ProductSubSpecGroupData> data;

    public List<ProductSubSpecGroupData> getData() {
        return data;
    }
}
