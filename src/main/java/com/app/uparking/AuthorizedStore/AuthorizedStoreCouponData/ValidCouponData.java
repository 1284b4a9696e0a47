/*
 * Gson-mapped data section of the valid-coupon response, pairing the list of valid coupons with a
 * total price.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidCouponData {

    @SerializedName("valid_coupon")
    List<ValidCoupon> validCoupon;

    /**
     * This key is camelCase, unlike the snake_case keys elsewhere, so the annotation must match it
     * exactly.
     */
    @SerializedName("totalPrice")
    int totalPrice;

    public int getTotalPrice() {
        return totalPrice;
    }

    public List<ValidCoupon> getValidCoupon() {
        return validCoupon;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setValidCoupon(List<ValidCoupon> validCoupon) {
        this.validCoupon = validCoupon;
    }
}
