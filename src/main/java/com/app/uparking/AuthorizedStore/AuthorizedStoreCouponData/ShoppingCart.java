/*
 * Mutable cart line with get/set pairs for spec id, name, int price, count, remark, a serial
 * number and a list of chosen sub-spec detail ids. Nothing here computes totals or checks values.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import java.util.List;

public class ShoppingCart {
    private String spec_id;
    private String name;
    /**
     * Price and count are independent ints. Any line total must be computed by the caller, and a
     * large product could overflow int.
     */
    private int price;
    private int count;
    private String remark;
    /**
     * An int serial number with no uniqueness check; two lines can share one.
     */
    private int shoppingCart_sn;
    /**
     * Null until set, so code reading it must handle null as well as an empty list.
     */
    private List<String> subspec_detail_id_array;

    public String getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShoppingCart_sn() {
        return shoppingCart_sn;
    }

    public void setShoppingCart_sn(int shoppingCart_sn) {
        this.shoppingCart_sn = shoppingCart_sn;
    }

    public List<String> getSubspec_detail_id_array() {
        return subspec_detail_id_array;
    }

    public void setSubspec_detail_id_array(List<String> subspec_detail_id_array) {
        this.subspec_detail_id_array = subspec_detail_id_array;
    }
}
