/*
 * Write-only holder for a customer payment to a store. It carries the token, an activity string, a
 * store serial and a points value.
 */
package com.app.uparking.RequestKeyToObject;

public class Customer2AuthorizedStorePaidRequestKey {
    private String activity;
    private String token;
    private String m_as_sn;
    /**
     * The points value is a String, so nothing here checks that it is numeric.
     */
    private String points;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_as_sn(String m_as_sn) {
        this.m_as_sn = m_as_sn;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
