/*
 * One space as the government-space lookup returns it: an id, a number, coordinates as doubles, a
 * current description, its lot name and whether it can be booked.
 */
package com.app.uparking.GovPksData;

public class Pkspace_data {
    private String m_pk_id;
    private String m_pk_number;
    private double m_pk_lat;
    private double m_pk_lng;
    private String m_pk_gov_current_desc;
    private String m_plots_name;
    /**
     * A primitive boolean, so an object filled without this field reads false; its getter is
     * getCan_booking, not isCan_booking.
     */
    private boolean can_booking;

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public double getM_pk_lat() {
        return m_pk_lat;
    }

    public double getM_pk_lng() {
        return m_pk_lng;
    }

    public String getM_pk_gov_current_desc() {
        return m_pk_gov_current_desc;
    }

    public String getM_plots_name() {
        return m_plots_name;
    }

    public boolean getCan_booking() {
        return can_booking;
    }
}
