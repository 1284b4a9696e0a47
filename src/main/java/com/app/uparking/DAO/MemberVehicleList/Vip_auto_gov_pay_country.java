/*
 * Stores one int per region-named field, 26 in all, each 0 unless assigned.
 */
package com.app.uparking.DAO.MemberVehicleList;

public class Vip_auto_gov_pay_country {
    private int m_vgvc_taipei_city;
    private int m_vgvc_new_taipei_city;
    private int m_vgvc_taoyuan_city;
    private int m_vgvc_taichung_city;
    private int m_vgvc_tainan_city;
    private int m_vgvc_kaohsiung_city;
    private int m_vgvc_keelung_city;
    private int m_vgvc_hsinchu_city;
    /**
     * Names ending in _country and in _county are separate fields, so a value held in one does not
     * show in the other.
     */
    private int m_vgvc_hsinchu_country;
    private int m_vgvc_miaoli_country;
    private int m_vgvc_miaoli_county;
    private int m_vgvc_changhua_country;
    private int m_vgvc_nantou_country;
    private int m_vgvc_nantou_county;
    private int m_vgvc_yunlin_country;
    private int m_vgvc_yunlin_county;
    private int m_vgvc_chiayi_city;
    private int m_vgvc_chiayi_country;
    private int m_vgvc_chiayi_county;
    private int m_vgvc_pingtung_country;
    private int m_vgvc_yilan_country;
    private int m_vgvc_hualien_country;
    private int m_vgvc_taitung_country;
    private int m_vgvc_penghu_country;
    private int m_vgvc_kinmen_country;
    private int m_vgvc_lienchiang_country;
}
