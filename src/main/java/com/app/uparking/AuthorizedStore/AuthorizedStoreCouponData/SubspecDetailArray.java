package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

/**
 * One selectable sub-spec option: id, name, description and price as read-only Strings, plus a
 * checked flag and a group name that callers set.
 */
public class SubspecDetailArray {
    private String assd_id;
    private String assd_name;
    private String assd_description;
    /**
     * Price is a String, so summing option prices needs a parse that fails on null or non-numeric
     * text.
     */
    private String assd_price;
    /**
     * Starts false. The getter is getIsChecked but the setter is setChecked, so the two names do
     * not match as a bean property pair.
     */
    private boolean isChecked;
    /**
     * Has a setter but no getter here, so the stored group name can only be read by reflection.
     */
    private String assg_name;

    public String getAssd_id() {
        return assd_id;
    }

    public String getAssd_name() {
        return assd_name;
    }

    public String getAssd_description() {
        return assd_description;
    }

    public String getAssd_price() {
        return assd_price;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setAssg_name(String assg_name) {
        this.assg_name = assg_name;
    }
}
