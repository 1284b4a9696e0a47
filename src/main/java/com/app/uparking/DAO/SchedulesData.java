/*
 * One page of Schedule_data records plus total_page; data is null, not empty, when never filled.
 */
package com.app.uparking.DAO;

import java.util.List;

public class SchedulesData {
    private int total_page;
    private List<Schedule_data> data;

    public int getTotal_page() {
        return total_page;
    }

    public List<Schedule_data> getData() {
        return data;
    }
}
