/*
 * Write-only holder for a store payment and take-out query. It carries the token, an activity
 * string, paging values, member and store ids, a take-out reason, a search keyword and a time
 * range, each with a setter and no getter.
 */
package com.app.uparking.RequestKeyToObject;

public class AuthorizedStorePaidAndTakeOutRequestKey {
    private String activity;
    private String token;
    private String page;
    private String page_count;
    private String m_id;
    private String m_as_id;
    /**
     * Here the reason is a String, whereas AuthorizedStorePaidRequestKey keeps the same name as an
     * int. Callers must pass the type this class expects.
     */
    private String m_aspd_takeout_reason;
    private String search_keyword;
    /**
     * The start and end datetimes are plain strings. Neither their format nor their order is
     * checked here.
     */
    private String start_datetime;
    private String end_datetime;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPage_count(String page_count) {
        this.page_count = page_count;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public void setM_as_id(String m_as_id) {
        this.m_as_id = m_as_id;
    }

    public void setM_aspd_takeout_reason(String m_aspd_takeout_reason) {
        this.m_aspd_takeout_reason = m_aspd_takeout_reason;
    }

    public void setSearch_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
    }

    public void setStart_datetime(String start_datetime) {
        this.start_datetime = start_datetime;
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }
}
