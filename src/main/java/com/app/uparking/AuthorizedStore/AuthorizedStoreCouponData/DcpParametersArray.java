/*
 * Gson-mapped holder for one coupon's parameter object, filled from the JSON keys named on each
 * field. ValidCoupon carries one of these, and the accessors only read and write the four fields,
 * with no checks.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

public class DcpParametersArray {

    @SerializedName("buy_spec_id")
    String buySpecId;

    @SerializedName("remark")
    String remark;

    /**
     * A missing key or a JSON null leaves this at 0.
     */
    @SerializedName("buy_quantity")
    int buyQuantity;

    @SerializedName("sale_fee")
    int saleFee;

    public int getBuyQuantity() {
        return buyQuantity;
    }

    public String getBuySpecId() {
        return buySpecId;
    }

    public String getRemark() {
        return remark;
    }

    public int getSaleFee() {
        return saleFee;
    }

    public void setBuyQuantity(int buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    public void setBuySpecId(String buySpecId) {
        this.buySpecId = buySpecId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaleFee(int saleFee) {
        this.saleFee = saleFee;
    }
}
