/*
 * Wraps one page of ProductPaidData with an int page count that reads 0 when unset.
 */
package com.app.uparking.DAO.ProductPaid;

import java.util.List;

public class ProductPaidResponse {
    private int totalPage;
    private List<ProductPaidData> data;

    public int getTotalPage() {
        return totalPage;
    }

    public List<ProductPaidData> getData() {
        return data;
    }
}
