/*
 * Describes one vehicle: id, plate, make and model, size and weight, colour and power type, seven
 * m_ve_can_* strings, six m_ve_special_* strings and auto-pay settings. Every value is a String
 * except the nested Vip_auto_gov_pay_country, and all but one field are read-only from outside.
 */
package com.app.uparking.DAO.MemberVehicleList;

public class Vehicle_data {
    /**
     * These two start as empty strings instead of null, so a new object returns non-null values
     * here until something stores null. Every other String field starts as null.
     */
    private String m_ve_id = "";
    private String m_ve_plate_no = "";
    private String ves_trademark;
    private String ves_model;
    /**
     * Dimensions and weight are text, not numbers. Nothing here parses them, so callers convert
     * before any arithmetic or comparison.
     */
    private String m_ve_length;
    private String m_ve_width;
    private String m_ve_height;
    private String m_ve_weight;
    private String m_ve_color_description;
    private String m_ve_power_type;
    /**
     * Each of these seven flags is a separate String with no shared check, so they can hold any
     * mix of values.
     */
    private String m_ve_can_planepk;
    private String m_ve_can_machinepk;
    private String m_ve_can_undergoundpk;
    private String m_ve_can_threedpk;
    private String m_ve_can_privatepk;
    private String m_ve_can_publicpk;
    private String m_ve_can_streetpk;
    private String m_ve_special_plate_no;
    private String m_ve_special_level;
    private String m_ve_special_address;
    /**
     * The limit date-time is kept as raw text with no parsing.
     */
    private String m_ve_special_limit_datetime;
    private String m_ve_special_issuing_unit;
    private String m_ve_special_number;
    private String m_ve_is_auto_pay_gov_parking_fee;
    /**
     * The only field with a setter, so it is the one value callers can change after the object is
     * filled.
     */
    private String is_allow_24tps_auto_pay;
    /**
     * Holds the nested per-region int values; it reads as null when unset, so callers check before
     * using it.
     */
    private Vip_auto_gov_pay_country vip_auto_gov_pay_country;

    public String getM_ve_id() {
        return m_ve_id;
    }

    public String getM_ve_plate_no() {
        return m_ve_plate_no;
    }

    public String getVes_trademark() {
        return ves_trademark;
    }

    public String getVes_model() {
        return ves_model;
    }

    public String getM_ve_length() {
        return m_ve_length;
    }

    public String getM_ve_width() {
        return m_ve_width;
    }

    public String getM_ve_height() {
        return m_ve_height;
    }

    public String getM_ve_weight() {
        return m_ve_weight;
    }

    public String getM_ve_color_description() {
        return m_ve_color_description;
    }

    public String getM_ve_power_type() {
        return m_ve_power_type;
    }

    public String getM_ve_can_planepk() {
        return m_ve_can_planepk;
    }

    public String getM_ve_can_machinepk() {
        return m_ve_can_machinepk;
    }

    public String getM_ve_can_undergoundpk() {
        return m_ve_can_undergoundpk;
    }

    public String getM_ve_can_threedpk() {
        return m_ve_can_threedpk;
    }

    public String getM_ve_can_privatepk() {
        return m_ve_can_privatepk;
    }

    public String getM_ve_can_publicpk() {
        return m_ve_can_publicpk;
    }

    public String getM_ve_can_streetpk() {
        return m_ve_can_streetpk;
    }

    public String getM_ve_special_plate_no() {
        return m_ve_special_plate_no;
    }

    public String getM_ve_special_level() {
        return m_ve_special_level;
    }

    public String getM_ve_special_address() {
        return m_ve_special_address;
    }

    public String getM_ve_special_limit_datetime() {
        return m_ve_special_limit_datetime;
    }

    public String getM_ve_special_issuing_unit() {
        return m_ve_special_issuing_unit;
    }

    public String getM_ve_special_number() {
        return m_ve_special_number;
    }

    public String getM_ve_is_auto_pay_gov_parking_fee() {
        return m_ve_is_auto_pay_gov_parking_fee;
    }

    public String getIs_allow_24tps_auto_pay() {
        return is_allow_24tps_auto_pay;
    }

    public void setIs_allow_24tps_auto_pay(String is_allow_24tps_auto_pay) {
        this.is_allow_24tps_auto_pay = is_allow_24tps_auto_pay;
    }

    public Vip_auto_gov_pay_country getVip_auto_gov_pay_country() {
        return vip_auto_gov_pay_country;
    }
}
