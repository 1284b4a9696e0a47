/*
 * Write-only request body for a search for spaces around a point: an action, a token, a centre
 * latitude and longitude, a max_distance, a vehicle id and a list of m_pk ids.
 */
package com.app.uparking.GovPksData;

import java.util.List;

public class GovPksRequest {
    private String activity;
    private String token;
    /**
     * The coordinates and max_distance are primitives, so if they are never set they read as 0
     * rather than absent; the id list and the Strings stay null.
     */
    private double m_pk_lat;
    private double m_pk_lng;
    private int max_distance;
    private String m_ve_id;
    private List<String> m_pk_id_array;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_pk_lat(double m_pk_lat) {
        this.m_pk_lat = m_pk_lat;
    }

    public void setM_pk_lng(double m_pk_lng) {
        this.m_pk_lng = m_pk_lng;
    }

    public void setMax_distance(int max_distance) {
        this.max_distance = max_distance;
    }

    public void setM_ve_id(String m_ve_id) {
        this.m_ve_id = m_ve_id;
    }

    public void setM_pk_id_array(List<String> m_pk_id_array) {
        this.m_pk_id_array = m_pk_id_array;
    }
}
