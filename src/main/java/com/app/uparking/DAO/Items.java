/*
 * Pairs an amount with a billing cycle, both strings; Data_smart_parking holds an array of these.
 */
package com.app.uparking.DAO;

public class Items {
    private String amount;
    private String billing_cycle;

    public String getAmount() {
        return amount;
    }

    public String getBilling_cycle() {
        return billing_cycle;
    }
}
