/*
 * Holds one entry of five values fixed at construction. Only quantity can be read back, through
 * getQuantity, and nothing here changes any value afterwards.
 */
package com.app.uparking.DAO.AuthorizedStore;

public class Apts_ids {
    private String apts_id;
    private int quantity;
    private String apts_price;
    private String apts_description;
    private String remark;

    public Apts_ids(String apts_id, int quantity, String apts_price, String apts_description, String remark) {
        this.apts_id = apts_id;
        this.quantity = quantity;
        this.apts_price = apts_price;
        this.apts_description = apts_description;
        this.remark = remark;
    }

    public int getQuantity() {
        return quantity;
    }
}
