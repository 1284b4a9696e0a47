/*
 * Read-only status reply with result, system code, title and description strings, and nothing
 * else.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

public class AuthorizedStoreFreePoint {
    private String result;
    private String systemCode;
    private String title;
    private String description;

    public String getResult() {
        return result;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
