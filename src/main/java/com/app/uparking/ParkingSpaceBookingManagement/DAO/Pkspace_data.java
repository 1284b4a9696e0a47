/*
 * Describes one space as a read-only record: string identifiers and floor, latitude and longitude
 * as doubles, height and in/out text, a float maximum discount, several flag-like strings, a list
 * of File_Log_array entries and a list of Schedules. The coordinates here are doubles, unlike the
 * string coordinates in Plots_data, so a missing value reads as 0.0 rather than null.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import com.app.uparking.DAO.Schedules;

import java.util.List;

public class Pkspace_data {
    private String m_pk_id;
    private String m_pk_number;
    private String m_pk_floor;
    private double m_pk_lat;
    private double m_pk_lng;
    private String m_pk_height;
    private String m_pk_inout_way;
    /**
     * As a primitive float, an absent value reads as 0.0f, not null.
     */
    private float m_pk_max_discount;
    /**
     * This is kept as a string, not a boolean, and this class does not define which strings count
     * as true.
     */
    private String m_pk_only_same_community;
    private String m_pk_place_type;
    private String m_pk_gov_current_desc;
    /** Roadside spaces: whether self-service billing is open (BookingMapFragment hands it on to GovPksData.Pkspace_data). */
    private boolean can_booking;
    private List<File_Log_array> file_logs_array;
    /**
     * Uses the shared Schedules type from com.app.uparking.DAO. The list stays null, not empty,
     * unless it is assigned from outside.
     */
    private List<Schedules> schedules;

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public String getM_pk_floor() {
        return m_pk_floor;
    }

    public double getM_pk_lat() {
        return m_pk_lat;
    }

    public double getM_pk_lng() {
        return m_pk_lng;
    }

    public String getM_pk_height() {
        return m_pk_height;
    }

    public String getM_pk_inout_way() {
        return m_pk_inout_way;
    }

    public float getM_pk_max_discount() {
        return m_pk_max_discount;
    }

    public String getM_pk_only_same_community() {
        return m_pk_only_same_community;
    }

    public String getM_pk_place_type() {
        return m_pk_place_type;
    }

    public String getM_pk_gov_current_desc() {
        return m_pk_gov_current_desc;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Schedules> getSchedules() {
        return schedules;
    }
}
