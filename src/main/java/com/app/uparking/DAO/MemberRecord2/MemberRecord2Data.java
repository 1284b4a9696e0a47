/*
 * Wraps one page of member records: a page count, two totals kept as strings, the Data list and a
 * separate Data_smart_parking list.
 */
package com.app.uparking.DAO.MemberRecord2;

import com.app.uparking.DAO.Data_smart_parking;

import java.util.List;

public class MemberRecord2Data {
    private int total_page;
    private String total;
    private String total_cnt;
    /**
     * Data here is the MemberRecord2 class of that name, because it shares this package.
     */
    private List<Data> data;
    private List<Data_smart_parking> data_smart_parking;

    public int getTotal_page() {
        return total_page;
    }

    public String getTotal() {
        return total;
    }

    public String getTotal_cnt() {
        return total_cnt;
    }

    public List<Data> getData() {
        return data;
    }

    public List<Data_smart_parking> getData_smart_parking() {
        return data_smart_parking;
    }
}
