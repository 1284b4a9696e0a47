/*
 * Base holder for the four common request keys: activity, token, page and page_count.
 * OnlyTokenAndActivityRequestKey extends it without adding fields. Each field has a setter and no
 * getter.
 */
package com.app.uparking.RequestKeyToObject;

public class RequestKeyPojo {
    private String activity;
    private String token;
    private String page;
    private String page_count;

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
}
