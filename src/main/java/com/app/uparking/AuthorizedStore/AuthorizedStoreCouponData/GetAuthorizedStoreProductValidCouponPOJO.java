/*
 * Top-level Gson target for the valid-coupon response: it nests the coupon list and total under
 * data, and adds two cart shapes and a list of debug strings; the accessors pass the fields
 * through unchanged.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAuthorizedStoreProductValidCouponPOJO {
    /**
     * With no annotation, Gson matches the JSON key result by the field name itself; a missing key
     * leaves 0.
     */
    int result;

    @SerializedName("data")
    ValidCouponData data;

    /**
     * The ShoppingCart list and the NewShoppingCart object are filled from separate keys, and
     * either is null if its key is absent.
     */
    @SerializedName("shopping_cart")
    List<ShoppingCart> shoppingCart;

    @SerializedName("new_shopping_cart")
    NewShoppingCart newShoppingCart;

    @SerializedName("debug")
    List<String> debug;

    public ValidCouponData getData() {
        return data;
    }

    public List<String> getDebug() {
        return debug;
    }

    public NewShoppingCart getNewShoppingCart() {
        return newShoppingCart;
    }

    public int getResult() {
        return result;
    }

    public List<ShoppingCart> getShoppingCart() {
        return shoppingCart;
    }

    public void setData(ValidCouponData data) {
        this.data = data;
    }

    public void setDebug(List<String> debug) {
        this.debug = debug;
    }

    public void setNewShoppingCart(NewShoppingCart newShoppingCart) {
        this.newShoppingCart = newShoppingCart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setShoppingCart(List<ShoppingCart> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }
}
