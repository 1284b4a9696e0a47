/*
 * Describes one parking space: identity and location, size limits, in/out way and side, owner and
 * agent ids, push and entrance-select settings, rating, schedules, devices and file logs. Values
 * are read-only through getters and are neither checked nor converted here. Plots_data reaches it
 * through Pkspaces wrappers, and MemberRecord2 Data holds one directly.
 */
package com.app.uparking.DAO;

import com.app.uparking.DAO.MemberRecord2.Device_Data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Pkspace_data {
    private String m_pk_id;
    private String m_pk_number;
    private String m_pk_floor;
    private String m_pk_place_type;
    /**
     * Size and weight are text while the coordinates below are double, so callers parse these
     * before comparing them with numbers.
     */
    private String m_pk_length;
    private String m_pk_width;
    private String m_pk_height;
    private String m_pk_weight;
    /**
     * Coordinates and max discount are doubles that read as 0.0 when unset, which cannot be told
     * apart from a real 0.0.
     */
    private double m_pk_lat;
    private double m_pk_lng;
    private double m_pk_max_discount;
    private String m_pk_inout_way;
    private String m_pk_inout_side;
    /**
     * Owner and agent are each given by an m_id and a number kept separately, and nothing here
     * ties the two together.
     */
    private String m_pk_owner;
    private String m_pk_owner_m_id;
    private String m_pk_owner_number;
    private String m_pk_agent_m_id;
    private String m_pk_agent_number;
    private String m_pk_only_same_community;
    private String m_notification_enable;
    /**
     * Each push setting for agent and owner is an independent String, so entrance and payment
     * pushes can differ per role.
     */
    private String m_pk_agent_receive_entrance_push;
    private String m_pk_agent_receive_payment_push;
    private String m_pk_owner_receive_entrance_push;
    private String m_pk_owner_receive_payment_push;
    private String m_pk_is_entrance_select_enable;
    private String m_pk_is_entrance_select_visible;
    /**
     * An int rating reads as 0 when unset, the same as an actual 0.
     */
    private int m_pk_rating;
    private String m_pk_right_enable;
    /**
     * The schedule count is a String stored apart from the schedules list. It is not derived from
     * the list's size, so the two can disagree.
     */
    private String schedule_cnt;
    private List<File_Log_array> file_logs_array;
    /**
     * This is the same Device_Data type that MemberRecord2 Data lists. Every list getter returns
     * the stored list itself, so edits through it change this object.
     */
    private List<Device_Data> device_data;
    private List<Schedules> schedules;
    private boolean can_booking;

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public String getM_pk_floor() {
        return m_pk_floor;
    }

    public String getM_pk_place_type() {
        return m_pk_place_type;
    }

    public String getM_pk_length() {
        return m_pk_length;
    }

    public String getM_pk_width() {
        return m_pk_width;
    }

    public String getM_pk_height() {
        return m_pk_height;
    }

    public String getM_pk_weight() {
        return m_pk_weight;
    }

    public double getM_pk_lat() {
        return m_pk_lat;
    }

    public double getM_pk_lng() {
        return m_pk_lng;
    }

    public double getM_pk_max_discount() {
        return m_pk_max_discount;
    }

    public String getM_pk_inout_way() {
        return m_pk_inout_way;
    }

    public String getM_pk_inout_side() {
        return m_pk_inout_side;
    }

    public String getM_pk_owner() {
        return m_pk_owner;
    }

    public String getM_pk_owner_m_id() {
        return m_pk_owner_m_id;
    }

    public String getM_pk_owner_number() {
        return m_pk_owner_number;
    }

    public String getM_pk_agent_m_id() {
        return m_pk_agent_m_id;
    }

    public String getM_pk_agent_number() {
        return m_pk_agent_number;
    }

    public String getM_pk_only_same_community() {
        return m_pk_only_same_community;
    }

    public String getM_notification_enable() {
        return m_notification_enable;
    }

    public String getM_pk_agent_receive_entrance_push() {
        return m_pk_agent_receive_entrance_push;
    }

    public String getM_pk_agent_receive_payment_push() {
        return m_pk_agent_receive_payment_push;
    }

    public String getM_pk_owner_receive_entrance_push() {
        return m_pk_owner_receive_entrance_push;
    }

    public String getM_pk_owner_receive_payment_push() {
        return m_pk_owner_receive_payment_push;
    }

    public String getM_pk_is_entrance_select_enable() {
        return m_pk_is_entrance_select_enable;
    }

    public String getM_pk_is_entrance_select_visible() {
        return m_pk_is_entrance_select_visible;
    }

    public int getM_pk_rating() {
        return m_pk_rating;
    }

    public String getM_pk_right_enable() {
        return m_pk_right_enable;
    }

    public String getSchedule_cnt() {
        return schedule_cnt;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Device_Data> getDevice_data() {
        return device_data;
    }

    public List<Schedules> getSchedules() {
        return schedules;
    }
}
