/*
 * Describes one product payment: ids, fee and pay time, invoice number, receiver contact details,
 * bonus points, an Apdt_data, an AuthorizedStore_data and the list of paid product groups. All
 * fields come back from getters exactly as stored.
 */
package com.app.uparking.DAO.ProductPaid;

import com.app.uparking.AuthorizedStore.AuthorizeData.Apdt_data;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore_data;

import java.util.List;

public class ProductPaidData {
    private String aptdId;
    /**
     * Fee and pay time stay text, so callers parse them before any arithmetic or date handling.
     */
    private String aptdFee;
    private String aptdPayDatetime;
    private String invoiceNumber;
    /**
     * The four receiver fields are independent Strings, each null when unset.
     */
    private String receiverName;
    private String receiverCellphone;
    private String receiverEmail;
    private String receiverAddress;
    private String bonus_point;
    private Apdt_data apdt_data;
    private AuthorizedStore_data authorized_store_data;
    /**
     * Each group carries its own quantity and total price, and nothing here sums them or checks
     * them against aptdFee.
     */
    private List<As_product_paid_detail_group> as_product_paid_detail_group;

    public String getAptdId() {
        return aptdId;
    }

    public String getAptdFee() {
        return aptdFee;
    }

    public String getAptdPayDatetime() {
        return aptdPayDatetime;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverCellphone() {
        return receiverCellphone;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getBonus_point() {
        return bonus_point;
    }

    public Apdt_data getApdt_data() {
        return apdt_data;
    }

    public AuthorizedStore_data getAuthorized_store_data() {
        return authorized_store_data;
    }

    public List<As_product_paid_detail_group> getAs_product_paid_detail_group() {
        return as_product_paid_detail_group;
    }
}
