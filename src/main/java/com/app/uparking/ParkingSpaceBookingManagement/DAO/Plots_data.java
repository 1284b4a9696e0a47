/*
 * Describes one lot as a read-only record: name and type, string coordinates, postal code, city
 * and three address lines, descriptive and fare text, a float rating, total and remaining space
 * counts, files, and a list of Pkspaces. Its coordinates are strings while each space's are
 * doubles, so code that moves between the two has to parse them.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class Plots_data {
    private String m_plots_id;
    private String m_plots_name;
    private String m_plots_type;
    /**
     * The coordinate is a string, so parse it before use and guard against null, since nothing
     * here checks it.
     */
    private String m_plots_lat;
    private String m_plots_lng;
    private String m_plots_address_post_code;
    private String m_plots_address_city;
    private String m_plots_address_line1;
    private String m_plots_address_line2;
    private String m_plots_address_line3;
    private String m_plots_description;
    private String m_plots_opening_time;
    private String m_plots_fare_desc;
    private float m_plots_rating;
    /**
     * This is a string, not a boolean, and this class leaves its valid values undefined.
     */
    private String m_plots_right_enable;
    /**
     * Both counts are plain ints. Nothing here keeps the remaining count at or below the total, or
     * at or above zero.
     */
    private int pkspace_total_count;
    private int pkspace_remain_count;
    private List<File_Log_array> file_logs_array;
    /**
     * Each entry is a one-field wrapper, so reaching a space's data takes
     * getPkspaces().get(i).getPkspace_data().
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

    public String getM_plots_opening_time() {
        return m_plots_opening_time;
    }

    public String getM_plots_fare_desc() {
        return m_plots_fare_desc;
    }

    public float getM_plots_rating() {
        return m_plots_rating;
    }

    public String getM_plots_right_enable() {
        return m_plots_right_enable;
    }

    public int getPkspace_total_count() {
        return pkspace_total_count;
    }

    public int getPkspace_remain_count() {
        return pkspace_remain_count;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Pkspaces> getPkspaces() {
        return pkspaces;
    }
}
