/*
 * Wraps one page of Profits_data with a total kept as a String and an int page count that reads 0
 * when unset.
 */
package com.app.uparking.DAO.ProfitsData;

import java.util.List;

public class Profits {
    private String total;
    private int total_page;
    private List<Profits_data> data;

    public String getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<Profits_data> getData() {
        return data;
    }
}
