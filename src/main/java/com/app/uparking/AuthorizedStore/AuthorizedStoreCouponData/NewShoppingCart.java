/*
 * Gson-mapped cart summary holding a list of Carts entries and four whole-number totals; the
 * accessors only copy values in and out.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewShoppingCart {

    /**
     * Null when the JSON has no carts key.
     */
    @SerializedName("carts")
    List<Carts> carts;

    /**
     * Each ori_ value is stored beside its plain counterpart, with no check or calculation tying
     * the two; missing keys leave 0.
     */
    @SerializedName("ori_quantity")
    int oriQuantity;

    @SerializedName("quantity")
    int quantity;

    @SerializedName("ori_sum")
    int oriSum;

    @SerializedName("sum")
    int sum;

    public List<Carts> getCarts() {
        return carts;
    }

    public int getOriQuantity() {
        return oriQuantity;
    }

    public int getOriSum() {
        return oriSum;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSum() {
        return sum;
    }

    public void setCarts(List<Carts> carts) {
        this.carts = carts;
    }

    public void setOriQuantity(int oriQuantity) {
        this.oriQuantity = oriQuantity;
    }

    public void setOriSum(int oriSum) {
        this.oriSum = oriSum;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
