/*
 * Read-only container for a store list reply: status fields, paging counts and a list of
 * AuthorizedStore_data entries. The fields have no setters.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import java.util.List;

public class AuthorizedStore {
    private String result;
    private String systemCode;
    private String description;
    private String m_as_id;
    /**
     * Paging counts are ints, so a missing value reads as 0 rather than null.
     */
    private int total_cnt;
    private int total_page;
    /**
     * Null if never set, so callers must check it before iterating.
     */
    private List<AuthorizedStore_data> data;

    public String getResult() {
        return result;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getDescription() {
        return description;
    }

    public String getM_as_id() {
        return m_as_id;
    }

    public int getTotal_cnt() {
        return total_cnt;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<AuthorizedStore_data> getData() {
        return data;
    }
}
