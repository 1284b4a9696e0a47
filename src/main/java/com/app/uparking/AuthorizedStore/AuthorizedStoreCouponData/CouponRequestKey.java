/*
 * Request payload for a coupon call, built by setters: activity, token, store id, product id and a
 * Shopping_Cart. Only the cart has a getter, so after setting it a caller can still change the
 * cart's contents.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

public class CouponRequestKey {
    private String activity;
    private String token;
    private String m_as_id;
    private String m_apdt_id;
    /**
     * Null until set, so the cart must be assigned before it is read through the getter.
     */
    private Shopping_Cart shopping_cart;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_as_id(String m_as_id) {
        this.m_as_id = m_as_id;
    }

    public void setM_apdt_id(String m_apdt_id) {
        this.m_apdt_id = m_apdt_id;
    }

    public Shopping_Cart getShopping_cart() {
        return shopping_cart;
    }

    public void setShopping_cart(Shopping_Cart shopping_cart) {
        this.shopping_cart = shopping_cart;
    }
}
