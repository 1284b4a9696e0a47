package com.app.uparking.DAO;

import java.util.List;

/** GetAuthorizedStorePaidAndTakeOut reply: the store's balance and its income and take-out rows. */
public class PaidAndTakeOutPojo {
    private String total_point;
    private int total_page;
    private List<PaidAndTakeOutData> data;

    public String getTotal_point() {
        return total_point;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<PaidAndTakeOutData> getData() {
        return data;
    }
}
