/*
 * Gson-mapped record for one entry of the valid_coupon list. ProductCouponAdapter reads it while
 * binding a discount plan: it matches getDcpId against the plan's id, then uses getDcpOnsaleType
 * to decide whether getAvailableCount is shown. The other fields are only carried.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import com.google.gson.annotations.SerializedName;

public class ValidCoupon {
    @SerializedName("dcp_sn")
    String dcpSn;

    /**
     * The adapter calls equals on this value, so every coupon it receives needs a non-null id.
     */
    @SerializedName("dcp_id")
    String dcpId;

    @SerializedName("dcp_type")
    String dcpType;

    @SerializedName("dcp_type_id")
    String dcpTypeId;

    /**
     * After an id match the adapter compares this with "19" using String.equals; only that value
     * shows the remaining count, and any other value hides it.
     */
    @SerializedName("dcp_onsale_type")
    String dcpOnsaleType;

    @SerializedName("dcp_onsale_type_description")
    String dcpOnsaleTypeDescription;

    /**
     * Gson fills this string and the parsed object below from separate keys, and nothing here
     * keeps the two in step.
     */
    @SerializedName("dcp_parameters")
    String dcpParameters;

    @SerializedName("dcp_parameters_array")
    DcpParametersArray dcpParametersArray;

    @SerializedName("dcp_create_datetime")
    String dcpCreateDatetime;

    @SerializedName("dcp_delete")
    String dcpDelete;

    /**
     * Shown as the remaining quantity only for on-sale type "19"; a missing key leaves 0, which is
     * then displayed as 0.
     */
    @SerializedName("available_count")
    int availableCount;

    public int getAvailableCount() {
        return availableCount;
    }

    public String getDcpCreateDatetime() {
        return dcpCreateDatetime;
    }

    public String getDcpDelete() {
        return dcpDelete;
    }

    public String getDcpId() {
        return dcpId;
    }

    public String getDcpOnsaleType() {
        return dcpOnsaleType;
    }

    public String getDcpOnsaleTypeDescription() {
        return dcpOnsaleTypeDescription;
    }

    public String getDcpParameters() {
        return dcpParameters;
    }

    public DcpParametersArray getDcpParametersArray() {
        return dcpParametersArray;
    }

    public String getDcpSn() {
        return dcpSn;
    }

    public String getDcpType() {
        return dcpType;
    }

    public String getDcpTypeId() {
        return dcpTypeId;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public void setDcpCreateDatetime(String dcpCreateDatetime) {
        this.dcpCreateDatetime = dcpCreateDatetime;
    }

    public void setDcpDelete(String dcpDelete) {
        this.dcpDelete = dcpDelete;
    }

    public void setDcpId(String dcpId) {
        this.dcpId = dcpId;
    }

    public void setDcpOnsaleType(String dcpOnsaleType) {
        this.dcpOnsaleType = dcpOnsaleType;
    }

    public void setDcpOnsaleTypeDescription(String dcpOnsaleTypeDescription) {
        this.dcpOnsaleTypeDescription = dcpOnsaleTypeDescription;
    }

    public void setDcpParameters(String dcpParameters) {
        this.dcpParameters = dcpParameters;
    }

    public void setDcpParametersArray(DcpParametersArray dcpParametersArray) {
        this.dcpParametersArray = dcpParametersArray;
    }

    public void setDcpSn(String dcpSn) {
        this.dcpSn = dcpSn;
    }

    public void setDcpType(String dcpType) {
        this.dcpType = dcpType;
    }

    public void setDcpTypeId(String dcpTypeId) {
        this.dcpTypeId = dcpTypeId;
    }
}
