/*
 * Write-only holder for a store search request. It carries the token, an activity string, a
 * latitude and longitude pair, paging values, a keyword and a store id, each set through its own
 * setter with no getter.
 */
package com.app.uparking.RequestKeyToObject;

public class AuthorizedStoreGpsSearchRequestKey {
    private String activity;
    private String token;
    /**
     * The coordinates are the only numeric fields. Left unset they stay 0.0, while unset strings
     * stay null.
     */
    private double m_as_lat;
    private double m_as_lng;
    private String page;
    /**
     * Paging values are strings, not ints, and nothing here checks that they hold numbers.
     */
    private String page_count;
    private String m_as_keyword;
    private String m_as_id;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_as_lat(double m_as_lat) {
        this.m_as_lat = m_as_lat;
    }

    public void setM_as_lng(double m_as_lng) {
        this.m_as_lng = m_as_lng;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPage_count(String page_count) {
        this.page_count = page_count;
    }

    public void setM_as_keyword(String m_as_keyword) {
        this.m_as_keyword = m_as_keyword;
    }

    public void setM_as_id(String m_as_id) {
        this.m_as_id = m_as_id;
    }
}
