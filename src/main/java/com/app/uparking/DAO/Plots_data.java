/*
 * Describes one plot in full: id, name, type, coordinates, address parts, phone, opening time,
 * community settings, height, three m_plots_can_* flags, rating, file logs and parking spaces. It
 * is wider than MemberRecord2 Plot_data, which repeats a subset of these field names. Getters
 * return values exactly as stored.
 */
package com.app.uparking.DAO;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Plots_data {
    private String m_plots_id;
    private String m_plots_name;
    private String m_plots_type;
    /**
     * Coordinates are Strings here, unlike the double coordinates in Pkspace_data, so compare them
     * only after parsing.
     */
    private String m_plots_lat;
    private String m_plots_lng;
    private String m_plots_address_country;
    private String m_plots_address_state;
    private String m_plots_address_post_code;
    private String m_plots_address_city;
    private String m_plots_address_line1;
    private String m_plots_address_line2;
    private String m_plots_address_line3;
    private String m_plots_address_description;
    private String m_plots_description;
    private String m_plots_phone_number;
    /**
     * Opening time is a single text value, with no parsing or range check here.
     */
    private String m_plots_opening_time;
    private String m_plots_community_name;
    private String m_plots_only_same_community;
    /**
     * Height is text, and this class does not compare it with the space sizes in Pkspace_data.
     */
    private String m_plots_height;
    /**
     * Each of these three flags is an independent String with no check.
     */
    private String m_plots_can_ipass;
    private String m_plots_can_easycard;
    private String m_plots_can_icash20;
    /**
     * An int rating reads as 0 when unset.
     */
    private int m_plots_rating;
    private String m_plots_right_enable;
    /**
     * The count is kept apart from the pkspaces list. It is not derived from the list's size, so
     * the two can differ.
     */
    private String pkspace_cnt;
    /**
     * The plot's file logs go under plot_file_logs_array, not the file_logs_array name that
     * Plot_data and Pkspace_data use.
     */
    private List<File_Log_array> plot_file_logs_array;
    /**
     * Each entry wraps one Pkspace_data; the list is returned uncopied and is null when unset.
     */
    private List<Pkspaces> pkspaces;

    public String getM_plots_id() {
        return m_plots_id;
    }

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

    public String getM_plots_address_country() {
        return m_plots_address_country;
    }

    public String getM_plots_address_state() {
        return m_plots_address_state;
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

    public String getM_plots_address_description() {
        return m_plots_address_description;
    }

    public String getM_plots_description() {
        return m_plots_description;
    }

    public String getM_plots_phone_number() {
        return m_plots_phone_number;
    }

    public String getM_plots_opening_time() {
        return m_plots_opening_time;
    }

    public String getM_plots_community_name() {
        return m_plots_community_name;
    }

    public String getM_plots_only_same_community() {
        return m_plots_only_same_community;
    }

    public String getM_plots_height() {
        return m_plots_height;
    }

    public String getM_plots_can_ipass() {
        return m_plots_can_ipass;
    }

    public String getM_plots_can_easycard() {
        return m_plots_can_easycard;
    }

    public String getM_plots_can_icash20() {
        return m_plots_can_icash20;
    }

    public int getM_plots_rating() {
        return m_plots_rating;
    }

    public String getM_plots_right_enable() {
        return m_plots_right_enable;
    }

    public String getPkspace_cnt() {
        return pkspace_cnt;
    }

    public List<File_Log_array> getPlot_file_logs_array() {
        return plot_file_logs_array;
    }

    public List<Pkspaces> getPkspaces() {
        return pkspaces;
    }
}
