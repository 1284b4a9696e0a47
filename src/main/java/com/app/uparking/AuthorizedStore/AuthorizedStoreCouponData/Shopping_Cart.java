/*
 * Outer cart payload with setters only: the list of ShoppingCart lines and three take-time or
 * take-type Strings. @SerializedName fixes the JSON key of each field.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Shopping_Cart {
    /**
     * Gson writes this field as "shopping_cart", so the Java name can change without changing the
     * payload. Changing the annotation value, however, changes the key sent.
     */
    @SerializedName("shopping_cart")
    private List<ShoppingCart> shoppingCart;
    @SerializedName("take_time")
    private String takeTime;
    @SerializedName("take_type")
    private String takeType;
    @SerializedName("take_time_picker")
    private String takeTimePicker;

    public void setShoppingCart(List<ShoppingCart> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }

    public void setTakeTimePicker(String takeTimePicker) {
        this.takeTimePicker = takeTimePicker;
    }
}
