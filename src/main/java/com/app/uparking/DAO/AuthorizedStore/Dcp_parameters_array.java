/*
 * Pairs a remark with an integer sale fee; nothing here assigns either, so they default to null
 * and 0.
 */
package com.app.uparking.DAO.AuthorizedStore;

public class Dcp_parameters_array {
    private String remark;
    private int sale_fee;

    public String getRemark() {
        return remark;
    }

    public int getSale_fee() {
        return sale_fee;
    }
}
