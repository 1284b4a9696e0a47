/*
 * Gathers the values of one purchase or booking request in a single mutable object: booking flags,
 * a barcode URL and booking id, product name, sppd_type and amount, item ids with quantities,
 * receiver and shipping details, invoice name, bonus points, take type and time, and two
 * shopping-cart shapes. Getters exist only for is_booking, barcode_url, booking_id, product_name,
 * sppd_type and amount; every other field can be set but not read back through this class.
 */
package com.app.uparking.DAO;

import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.NewShoppingCart;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ShoppingCart;
import com.app.uparking.DAO.AuthorizedStore.Apts_ids;

import java.util.ArrayList;
import java.util.List;

public class BundleApiRequestKeyObject {
    /**
     * Both booleans default to false until their setters are called; the getter for is_booking
     * uses a get prefix, not is.
     */
    private boolean is_booking;
    private boolean is_select_parking_point;
    private String barcode_url;
    private String booking_id;
    private String product_name;
    private int sppd_type;
    private int amount;
    /**
     * apts_id holds one id, while apts_ids holds a list of Apts_ids entries, each with its own
     * quantity. Both can be set independently and nothing here keeps them consistent with each
     * other or with the top-level quantity field.
     */
    private String apts_id;
    private ArrayList<Apts_ids> apts_ids;
    private String receiver_email;
    private String receiver_name;
    private String receiver_address;
    private int shipping_type;
    private String receiver_cellphone;
    private String invoice_name;
    /**
     * bonus_point and quantity are ints here, while several reply classes in this package keep
     * point values as strings.
     */
    private int bonus_point;
    private int quantity;
    private String take_type;
    private String take_time;
    /**
     * newShoppingCart holds one NewShoppingCart, while shoppingCart holds a list of ShoppingCart.
     * The setters store the given references, so later edits to the caller's list show through
     * this object.
     */
    private NewShoppingCart newShoppingCart;
    private List<ShoppingCart> shoppingCart;

    public boolean getIs_booking() {
        return is_booking;
    }

    public void setIs_booking(boolean is_booking) {
        this.is_booking = is_booking;
    }

    public void setIs_select_parking_point(boolean is_select_parking_point) {
        this.is_select_parking_point = is_select_parking_point;
    }

    public String getBarcode_url() {
        return barcode_url;
    }

    public void setBarcode_url(String barcode_url) {
        this.barcode_url = barcode_url;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getSppd_type() {
        return sppd_type;
    }

    public void setSppd_type(int sppd_type) {
        this.sppd_type = sppd_type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setApts_id(String apts_id) {
        this.apts_id = apts_id;
    }

    public void setApts_ids(ArrayList<Apts_ids> apts_ids) {
        this.apts_ids = apts_ids;
    }

    public void setReceiver_email(String receiver_email) {
        this.receiver_email = receiver_email;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public void setShipping_type(int shipping_type) {
        this.shipping_type = shipping_type;
    }

    public void setReceiver_cellphone(String receiver_cellphone) {
        this.receiver_cellphone = receiver_cellphone;
    }

    public void setInvoice_name(String invoice_name) {
        this.invoice_name = invoice_name;
    }

    public void setBonus_point(int bonus_point) {
        this.bonus_point = bonus_point;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTake_type(String take_type) {
        this.take_type = take_type;
    }

    public void setTake_time(String take_time) {
        this.take_time = take_time;
    }

    public void setNewShoppingCart(NewShoppingCart newShoppingCart) {
        this.newShoppingCart = newShoppingCart;
    }

    public void setShoppingCart(List<ShoppingCart> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }
}
