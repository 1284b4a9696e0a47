/*
 * A read-only favourite entry with three groups of location fields. The m_plots_ fields give an
 * id, name, coordinates, city and three address lines; the m_pk_ fields give an id, number, floor
 * and their own coordinates. A third set gives gpi_id, name, address, city and api_lat/api_lng.
 * All coordinates are strings, so map or distance use needs parsing first. is_favorite is also a
 * string, not a boolean, so compare it as text. Nothing here decides which group is filled for an
 * entry, and any getter may return null.
 */
package com.app.uparking.DAO.FavoriteData;

public class FavoriteData {
    private String m_plots_id;
    private String m_plots_name;
    private String m_plots_lat;
    private String m_plots_lng;
    private String m_plots_address_city;
    private String m_plots_address_line1;
    private String m_plots_address_line2;
    private String m_plots_address_line3;
    private String m_pk_id;
    private String m_pk_number;
    private String m_pk_floor;
    private String m_pk_lat;
    private String m_pk_lng;
    private String gpi_id;
    private String name;
    private String address;
    private String city;
    private String api_lat;
    private String api_lng;
    private String is_favorite;

    public String getM_plots_id() {
        return m_plots_id;
    }

    public String getM_plots_name() {
        return m_plots_name;
    }

    public String getM_plots_lat() {
        return m_plots_lat;
    }

    public String getM_plots_lng() {
        return m_plots_lng;
    }

    public String getM_plots_address_city() {
        return m_plots_address_city;
    }

    public String getM_plots_address_line1() {
        return m_plots_address_line1;
    }

    public String getM_plots_address_line2() {
        return m_plots_address_line2;
    }

    public String getM_plots_address_line3() {
        return m_plots_address_line3;
    }

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public String getM_pk_floor() {
        return m_pk_floor;
    }

    public String getM_pk_lat() {
        return m_pk_lat;
    }

    public String getM_pk_lng() {
        return m_pk_lng;
    }

    public String getGpi_id() {
        return gpi_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getApi_lat() {
        return api_lat;
    }

    public String getApi_lng() {
        return api_lng;
    }

    public String getIs_favorite() {
        return is_favorite;
    }
}
