/*
 * Model of one product spec: identity and price fields that are read-only, plus mutable fields a
 * caller fills in. Those are the selected quantity, bonus percent, shopping cart entry, sub-spec
 * groups, name and images. The setters make instances usable as working state for a selection, not
 * just as a record that was read in.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupData;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.DAO.AuthorizedStore.Discount_plan_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Product_spec_array {
    private String apts_id;
    private String apts_sn;
    private String apdt_id;
    private String apts_name;
    private String apts_description;
    private String apts_description_secondary;
    /**
     * Price is an int, while the stock count below is a String. Comparing the two needs a parse.
     */
    private int apts_price;
    /**
     * The stock count is kept as text; nothing here checks it against selectedQuantity.
     */
    private String apts_instock_count;
    private List<File_Log_array> file_logs_array;
    private List<Discount_plan_array> discount_plan_array;
    /**
     * Starts at 0 and changes only through setSelectedQuantity, which accepts any int, negatives
     * included.
     */
    private int selectedQuantity;
    /**
     * Unlike the store model, this copy has a setter, so a caller can assign the percent for each
     * spec.
     */
    private float m_as_s4c_bonus_point_percent;
    /**
     * Null until setShopping_cart is called.
     */
    private ShoppingCart shopping_cart;
    /**
     * Camel-case name, unlike the other snake-case fields. If it is read by a name-based JSON
     * mapper, it matches a different key from its siblings.
     */
    private List<ProductSubSpecGroupData> productSubSpecGroupDataList;

    public String getApts_id() {
        return apts_id;
    }

    public String getApts_sn() {
        return apts_sn;
    }

    public String getApdt_id() {
        return apdt_id;
    }

    public String getApts_name() {
        return apts_name;
    }

    /**
     * Overwrites the name in place, so any other holder of this same object sees the change.
     */
    public void setApts_name(String apts_name) {
        this.apts_name = apts_name;
    }

    public String getApts_description() {
        return apts_description;
    }

    public String getApts_description_secondary() {
        return apts_description_secondary;
    }

    public int getApts_price() {
        return apts_price;
    }

    public String getApts_instock_count() {
        return apts_instock_count;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public void setFile_logs_array(List<File_Log_array> file_logs_array) {
        this.file_logs_array = file_logs_array;
    }

    public List<Discount_plan_array> getDiscount_plan_array() {
        return discount_plan_array;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public float getM_as_s4c_bonus_point_percent() {
        return m_as_s4c_bonus_point_percent;
    }

    public void setM_as_s4c_bonus_point_percent(float m_as_s4c_bonus_point_percent) {
        this.m_as_s4c_bonus_point_percent = m_as_s4c_bonus_point_percent;
    }

    public ShoppingCart getShopping_cart() {
        return shopping_cart;
    }

    public void setShopping_cart(ShoppingCart shopping_cart) {
        this.shopping_cart = shopping_cart;
    }

    public List<ProductSubSpecGroupData> getProductSubSpecGroupDataList() {
        return productSubSpecGroupDataList;
    }

    public void setProductSubSpecGroupDataList(List<ProductSubSpecGroupData> productSubSpecGroupDataList) {
        this.productSubSpecGroupDataList = productSubSpecGroupDataList;
    }
}
