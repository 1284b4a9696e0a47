/*
 * Wraps a paged lot list with a result string, an int page count and a space count kept as text.
 */
package com.app.uparking.DAO;

import java.util.List;

public class MemberUparkingLotsInfoDAO {
    private String result;
    private int total_page;
    private String pkspaces_cnt;
    /**
     * Data resolves to the class of that name in this same package.
     */
    private List<Data> data;

    public String getResult() {
        return result;
    }

    public int getTotal_page() {
        return total_page;
    }

    public String getPkspaces_cnt() {
        return pkspaces_cnt;
    }

    public List<Data> getData() {
        return data;
    }
}
