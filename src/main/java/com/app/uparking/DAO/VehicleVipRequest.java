/*
 * Write-only request body for one vehicle: an activity name, the member token, the vehicle id and
 * one Integer for each Taiwanese city or county, named in the m_vgvc_ fields. It has setters and
 * no getters, so only whatever serializes it reads the values. The area fields are boxed Integers,
 * so an area that is never set stays null, which is distinct from an explicit 0.
 */
package com.app.uparking.DAO;

public class VehicleVipRequest {
    /**
     * Names the server action, like the activity key in the JSON body that
     * MainActivity.NavigateToAllPay builds; nothing here fixes a value, so the caller must set it.
     */
    private String activity;
    /**
     * The member's session token, as other requests in this app send memberInfo.getToken(); it
     * stays null if the caller skips setToken.
     */
    private String token;
    /**
     * The vehicle the area values belong to, kept as a String like the other id fields in this
     * package.
     */
    private String m_ve_id;
    /**
     * One field per area follows. Each starts as null, and setting one never changes another, so
     * the caller sets every area it wants sent.
     */
    private Integer m_vgvc_taipei_city;
    private Integer m_vgvc_new_taipei_city;
    private Integer m_vgvc_taoyuan_city;
    private Integer m_vgvc_taichung_city;
    private Integer m_vgvc_tainan_city;
    private Integer m_vgvc_kaohsiung_city;
    private Integer m_vgvc_keelung_city;
    private Integer m_vgvc_hsinchu_city;
    private Integer m_vgvc_hsinchu_country;
    private Integer m_vgvc_miaoli_country;
    /**
     * Miaoli, Nantou, Yunlin and Chiayi each have one field ending in _country and one ending in
     * _county; these are separate values, and setting one leaves its pair unchanged.
     */
    private Integer m_vgvc_miaoli_county;
    private Integer m_vgvc_changhua_country;
    private Integer m_vgvc_nantou_country;
    private Integer m_vgvc_nantou_county;
    private Integer m_vgvc_yunlin_country;
    private Integer m_vgvc_yunlin_county;
    private Integer m_vgvc_chiayi_city;
    private Integer m_vgvc_chiayi_country;
    private Integer m_vgvc_chiayi_county;
    private Integer m_vgvc_pingtung_country;
    private Integer m_vgvc_yilan_country;
    private Integer m_vgvc_hualien_country;
    private Integer m_vgvc_taitung_country;
    private Integer m_vgvc_penghu_country;
    private Integer m_vgvc_kinmen_country;
    private Integer m_vgvc_lienchiang_country;

    /**
     * The setters only assign and check nothing for null, range or duplicates, so passing null
     * clears an area back to unset.
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_ve_id(String m_ve_id) {
        this.m_ve_id = m_ve_id;
    }

    /**
     * Accepts null as well as any int, since the parameter is boxed like the field.
     */
    public void setM_vgvc_taipei_city(Integer m_vgvc_taipei_city) {
        this.m_vgvc_taipei_city = m_vgvc_taipei_city;
    }

    public void setM_vgvc_new_taipei_city(Integer m_vgvc_new_taipei_city) {
        this.m_vgvc_new_taipei_city = m_vgvc_new_taipei_city;
    }

    public void setM_vgvc_taoyuan_city(Integer m_vgvc_taoyuan_city) {
        this.m_vgvc_taoyuan_city = m_vgvc_taoyuan_city;
    }

    public void setM_vgvc_taichung_city(Integer m_vgvc_taichung_city) {
        this.m_vgvc_taichung_city = m_vgvc_taichung_city;
    }

    public void setM_vgvc_tainan_city(Integer m_vgvc_tainan_city) {
        this.m_vgvc_tainan_city = m_vgvc_tainan_city;
    }

    public void setM_vgvc_kaohsiung_city(Integer m_vgvc_kaohsiung_city) {
        this.m_vgvc_kaohsiung_city = m_vgvc_kaohsiung_city;
    }

    public void setM_vgvc_keelung_city(Integer m_vgvc_keelung_city) {
        this.m_vgvc_keelung_city = m_vgvc_keelung_city;
    }

    public void setM_vgvc_hsinchu_city(Integer m_vgvc_hsinchu_city) {
        this.m_vgvc_hsinchu_city = m_vgvc_hsinchu_city;
    }

    public void setM_vgvc_hsinchu_country(Integer m_vgvc_hsinchu_country) {
        this.m_vgvc_hsinchu_country = m_vgvc_hsinchu_country;
    }

    public void setM_vgvc_miaoli_country(Integer m_vgvc_miaoli_country) {
        this.m_vgvc_miaoli_country = m_vgvc_miaoli_country;
    }

    public void setM_vgvc_miaoli_county(Integer m_vgvc_miaoli_county) {
        this.m_vgvc_miaoli_county = m_vgvc_miaoli_county;
    }

    public void setM_vgvc_changhua_country(Integer m_vgvc_changhua_country) {
        this.m_vgvc_changhua_country = m_vgvc_changhua_country;
    }

    public void setM_vgvc_nantou_country(Integer m_vgvc_nantou_country) {
        this.m_vgvc_nantou_country = m_vgvc_nantou_country;
    }

    public void setM_vgvc_nantou_county(Integer m_vgvc_nantou_county) {
        this.m_vgvc_nantou_county = m_vgvc_nantou_county;
    }

    public void setM_vgvc_yunlin_country(Integer m_vgvc_yunlin_country) {
        this.m_vgvc_yunlin_country = m_vgvc_yunlin_country;
    }

    public void setM_vgvc_yunlin_county(Integer m_vgvc_yunlin_county) {
        this.m_vgvc_yunlin_county = m_vgvc_yunlin_county;
    }

    public void setM_vgvc_chiayi_city(Integer m_vgvc_chiayi_city) {
        this.m_vgvc_chiayi_city = m_vgvc_chiayi_city;
    }

    public void setM_vgvc_chiayi_country(Integer m_vgvc_chiayi_country) {
        this.m_vgvc_chiayi_country = m_vgvc_chiayi_country;
    }

    public void setM_vgvc_chiayi_county(Integer m_vgvc_chiayi_county) {
        this.m_vgvc_chiayi_county = m_vgvc_chiayi_county;
    }

    public void setM_vgvc_pingtung_country(Integer m_vgvc_pingtung_country) {
        this.m_vgvc_pingtung_country = m_vgvc_pingtung_country;
    }

    public void setM_vgvc_yilan_country(Integer m_vgvc_yilan_country) {
        this.m_vgvc_yilan_country = m_vgvc_yilan_country;
    }

    public void setM_vgvc_hualien_country(Integer m_vgvc_hualien_country) {
        this.m_vgvc_hualien_country = m_vgvc_hualien_country;
    }

    public void setM_vgvc_taitung_country(Integer m_vgvc_taitung_country) {
        this.m_vgvc_taitung_country = m_vgvc_taitung_country;
    }

    public void setM_vgvc_penghu_country(Integer m_vgvc_penghu_country) {
        this.m_vgvc_penghu_country = m_vgvc_penghu_country;
    }

    public void setM_vgvc_kinmen_country(Integer m_vgvc_kinmen_country) {
        this.m_vgvc_kinmen_country = m_vgvc_kinmen_country;
    }

    public void setM_vgvc_lienchiang_country(Integer m_vgvc_lienchiang_country) {
        this.m_vgvc_lienchiang_country = m_vgvc_lienchiang_country;
    }
}
