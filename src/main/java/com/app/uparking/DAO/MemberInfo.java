/*
 * Holds one member's profile and settings in a single mutable object. It covers reply status
 * fields, token and ids, name and contact data, address, level and administrator flag, bank and
 * card data, payment-binding flags, auto-pay and VIP options, point balances and a nested
 * InvoiceSetting. Some fields have both a getter and a setter, so a caller can edit the in-memory
 * copy. Others, such as token, member_id, cellphone and the point balances, can only be read here.
 * toString turns the whole object into JSON with Gson, so private fields without getters are
 * included too.
 */
package com.app.uparking.DAO;

import com.google.gson.Gson;

import java.util.List;

public class MemberInfo {
    private String result;
    private String systemCode;
    /**
     * token and member_id start as empty strings rather than null, so their getters return ""
     * before any value arrives. Because Gson leaves out only null fields, toString still writes
     * both.
     */
    private String token = "";
    private String member_id = "";
    private String m_sn;
    private String first_name;
    private String last_name;
    private String sex;
    private String birthday;
    private String email;
    private String m_email_verify;
    private String cellphone;
    /**
     * social_security_numbers and the bank and card fields below are written by toString like
     * every other non-null field.
     */
    private String social_security_numbers;
    private String address_country;
    private String address_post_code;
    private String address_city;
    private String address_line1;
    private String address_line2;
    private String address_line3;
    private String level;
    /**
     * Flags such as is_administrator, m_tappay_is_bind and is_use_3ds are ints, but
     * m_linepay_is_bind is a String, so each flag must be compared in its own type.
     */
    private int is_administrator;
    private String m_ba_bank_name;
    private String m_ba_account;
    private String m_credit_card;
    private int m_tappay_is_bind;
    private List<M_TappayCard> m_tappay_card;
    private String m_linepay_is_bind;
    private String m_gamapay_id;
    private String epm_gamapay_id;
    private int is_use_3ds;
    private int is_show_24tps_auto_pay;
    private int is_allow_24tps_auto_pay;
    private int m_ve_is_auto_pay_gov_parking_fee;
    /**
     * m_vip_expire_datetime and m_vip_auto_buy_point are strings, while the auto-buy switches next
     * to them are ints.
     */
    private String m_vip_expire_datetime;
    private int m_is_auto_buy_vip_enable;
    private int m_is_auto_buy_point_enable;
    private String m_vip_auto_buy_point;
    /**
     * own_pd_point and m_own_bonus_point are ints with getters only. The record classes in this
     * package keep point values as strings.
     */
    private int own_pd_point;
    private int m_default_dpt_trade_platform;
    private int m_own_bonus_point;
    /**
     * The field has the same name as its type, InvoiceSetting. In expressions in this class the
     * bare name means the field, and Gson writes it under the key InvoiceSetting.
     */
    private InvoiceSetting InvoiceSetting;

    public String getResult() {
        return result;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getToken() {
        return token;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getM_sn() {
        return m_sn;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getM_email_verify() {
        return m_email_verify;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getSocial_security_numbers() {
        return social_security_numbers;
    }

    public void setSocial_security_numbers(String social_security_numbers) {
        this.social_security_numbers = social_security_numbers;
    }

    /**
     * address_country can be set but has no getter, so outside this class its value is visible
     * only in toString's JSON.
     */
    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }

    /**
     * address_post_code has a getter but no setter, unlike the city and address lines around it.
     */
    public String getAddress_post_code() {
        return address_post_code;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }

    public String getAddress_line3() {
        return address_line3;
    }

    public void setAddress_line3(String address_line3) {
        this.address_line3 = address_line3;
    }

    public String getLevel() {
        return level;
    }

    public int getIs_administrator() {
        return is_administrator;
    }

    public String getM_ba_bank_name() {
        return m_ba_bank_name;
    }

    public void setM_ba_bank_name(String m_ba_bank_name) {
        this.m_ba_bank_name = m_ba_bank_name;
    }

    public String getM_ba_account() {
        return m_ba_account;
    }

    public void setM_ba_account(String m_ba_account) {
        this.m_ba_account = m_ba_account;
    }

    public String getM_credit_card() {
        return m_credit_card;
    }

    public void setM_credit_card(String m_credit_card) {
        this.m_credit_card = m_credit_card;
    }

    public int getM_tappay_is_bind() {
        return m_tappay_is_bind;
    }

    public void setM_tappay_is_bind(int m_tappay_is_bind) {
        this.m_tappay_is_bind = m_tappay_is_bind;
    }

    public List<M_TappayCard> getM_tappay_card() {
        return m_tappay_card;
    }

    public String getM_linepay_is_bind() {
        return m_linepay_is_bind;
    }

    public void setM_linepay_is_bind(String m_linepay_is_bind) {
        this.m_linepay_is_bind = m_linepay_is_bind;
    }

    public String getM_gamapay_id() {
        return m_gamapay_id;
    }

    public String getEpm_gamapay_id() {
        return epm_gamapay_id;
    }

    public int getIs_use_3ds() {
        return is_use_3ds;
    }

    public int getIs_show_24tps_auto_pay() {
        return is_show_24tps_auto_pay;
    }

    public int getIs_allow_24tps_auto_pay() {
        return is_allow_24tps_auto_pay;
    }

    public void setIs_allow_24tps_auto_pay(int is_allow_24tps_auto_pay) {
        this.is_allow_24tps_auto_pay = is_allow_24tps_auto_pay;
    }

    public int getM_ve_is_auto_pay_gov_parking_fee() {
        return m_ve_is_auto_pay_gov_parking_fee;
    }

    public void setM_ve_is_auto_pay_gov_parking_fee(int m_ve_is_auto_pay_gov_parking_fee) {
        this.m_ve_is_auto_pay_gov_parking_fee = m_ve_is_auto_pay_gov_parking_fee;
    }

    public String getM_vip_expire_datetime() {
        return m_vip_expire_datetime;
    }

    public int getM_is_auto_buy_vip_enable() {
        return m_is_auto_buy_vip_enable;
    }

    public void setM_is_auto_buy_vip_enable(int m_is_auto_buy_vip_enable) {
        this.m_is_auto_buy_vip_enable = m_is_auto_buy_vip_enable;
    }

    public int getM_is_auto_buy_point_enable() {
        return m_is_auto_buy_point_enable;
    }

    public void setM_is_auto_buy_point_enable(int m_is_auto_buy_point_enable) {
        this.m_is_auto_buy_point_enable = m_is_auto_buy_point_enable;
    }

    public String getM_vip_auto_buy_point() {
        return m_vip_auto_buy_point;
    }

    public void setM_vip_auto_buy_point(String m_vip_auto_buy_point) {
        this.m_vip_auto_buy_point = m_vip_auto_buy_point;
    }

    public int getOwn_pd_point() {
        return own_pd_point;
    }

    public int getM_own_bonus_point() {
        return m_own_bonus_point;
    }

    public InvoiceSetting getInvoiceSetting() {
        return InvoiceSetting;
    }

    public int getM_default_dpt_trade_platform() {
        return m_default_dpt_trade_platform;
    }

    /** The member as JSON: UparkingUtil.GetMemberInfo stores it under "MemberData". */
    @Override
    public String toString() {
        // Builds a new Gson with default settings on each call. Null fields are omitted, and the
        // nested InvoiceSetting and m_tappay_card list are written as nested JSON.
        return new Gson().toJson(this);
    }
}
