/*
 * Describes one plot inside a member record: name, type, coordinates, address lines, description,
 * rating and attached file logs, each returned by its getter as stored.
 */
package com.app.uparking.DAO.MemberRecord2;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Plot_data {
    private String m_plots_name;
    private String m_plots_type;
    /**
     * Latitude and longitude are text here, while Pkspace_data keeps its coordinates as double, so
     * callers must convert before comparing the two.
     */
    private String m_plots_lat;
    private String m_plots_lng;
    private String m_plots_address_post_code;
    private String m_plots_address_city;
    private String m_plots_address_line1;
    private String m_plots_address_line2;
    private String m_plots_address_line3;
    private String m_plots_description;
    /**
     * An int rating reads as 0 when never set, so an absent rating looks the same as a rating of
     * 0.
     */
    private int m_plots_rating;
    private String m_plots_right_enable;
    /**
     * Uses the same File_Log_array element type as plot_file_logs_array in Plots_data. The getter
     * hands back the stored list itself, so changes made through it change this object.
     */
    private List<File_Log_array> file_logs_array;

    public String getM_plots_name() {
        return m_plots_name;
    }

    public String getM_plots_type() {
        return m_plots_type;
    }

    public String getM_plots_lat() {
        return m_plots_lat;
    }

    public String getM_plots_lng() {
        return m_plots_lng;
    }

    public String getM_plots_address_post_code() {
        return m_plots_address_post_code;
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

    public String getM_plots_description() {
        return m_plots_description;
    }

    public int getM_plots_rating() {
        return m_plots_rating;
    }

    public String getM_plots_right_enable() {
        return m_plots_right_enable;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }
}
