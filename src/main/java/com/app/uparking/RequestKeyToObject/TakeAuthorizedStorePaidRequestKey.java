/*
 * Write-only holder for taking a store payment. It carries the token, an activity string, a price
 * and a store id.
 */
package com.app.uparking.RequestKeyToObject;

public class TakeAuthorizedStorePaidRequestKey {
    private String activity;
    private String token;
    /**
     * The price is an int, so it reads 0 when never set.
     */
    private int price;
    private String m_as_id;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setM_as_id(String m_as_id) {
        this.m_as_id = m_as_id;
    }
}
