/*
 * One page of MemberRecordPaid_data rows with an int total page count; the two default to null and
 * 0.
 */
package com.app.uparking.DAO.MemberRecord;

import java.util.List;

public class MemberRecordPaid {
    private int total_page;
    private List<MemberRecordPaid_data> data;

    public int getTotal_page() {
        return total_page;
    }

    public List<MemberRecordPaid_data> getData() {
        return data;
    }
}
