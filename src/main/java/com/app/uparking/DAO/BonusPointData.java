/*
 * One page of BonusPoint_data rows with the total page count; there are no setters, so values
 * arrive only from outside.
 */
package com.app.uparking.DAO;

import java.util.List;

public class BonusPointData {
    private int total_page;
    private List<BonusPoint_data> data;

    public int getTotal_page() {
        return total_page;
    }

    public List<BonusPoint_data> getData() {
        return data;
    }
}
