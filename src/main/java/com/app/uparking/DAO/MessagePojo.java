/*
 * Wraps one page of MessageData with a total count held as a String and a page count held as an
 * int that reads 0 when unset.
 */
package com.app.uparking.DAO;

import java.util.List;

public class MessagePojo {
    private String total_cnt;
    private int total_page;
    private List<MessageData> data;

    public String getTotal_cnt() {
        return total_cnt;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<MessageData> getData() {
        return data;
    }
}
