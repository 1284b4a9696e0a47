/*
 * Read-only cart line: name, int price and int count. Nothing here computes a line total.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

public class Carts {
    private String name;
    private int price;
    private int count;

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }
}
