/*
 * Write-only holder for withdrawing earnings. It carries the token, an activity string, an
 * earnings type and an amount.
 */
package com.app.uparking.RequestKeyToObject;

public class TakeProfitEarnRequestKey {
    private String activity;
    private String token;
    private String m_pfe_type;
    /**
     * The amount is a String, unlike the int price in TakeAuthorizedStorePaidRequestKey.
     */
    private String take_price;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_pfe_type(String m_pfe_type) {
        this.m_pfe_type = m_pfe_type;
    }

    public void setTake_price(String take_price) {
        this.take_price = take_price;
    }
}
