/*
 * Read-only model of one authorized store: identity, contact details, a split address,
 * coordinates, distance, point-back settings, invoice details and images. Each field has only a
 * getter, so values come from reflection or stay null or 0. Invoice details live in the nested
 * M_as_invoice class, which follows the same getter-only pattern.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class AuthorizedStore_data {
    private String m_as_id;
    private String m_as_sn;
    private String m_as_name;
    private String m_as_keyword;
    private String m_as_opening_time;
    private String m_as_phone_number;
    /**
     * The address is split into post code, city and three lines. Nothing here joins them, so
     * display code must concatenate them itself.
     */
    private String m_as_address_post_code;
    private String m_as_address_city;
    private String m_as_address_line1;
    private String m_as_address_line2;
    private String m_as_address_line3;
    private String m_as_address_description;
    private String m_as_sale_description;
    private String m_as_url;
    /**
     * Latitude and longitude are Strings. Map or distance code must parse them, and a null or
     * non-numeric value will fail at that point, not here.
     */
    private String m_as_lat;
    private String m_as_lng;
    /**
     * A String, so any unit or format is whatever the source supplies; this class does no
     * arithmetic on it.
     */
    private String distance;
    private String m_is_close;
    private String m_as_s4c_parking_point_back;
    /**
     * The only float field. It defaults to 0.0 when absent, so it cannot tell "no value" apart
     * from zero. Product_spec_array has a field with the same name and a setter.
     */
    private float m_as_s4c_bonus_point_percent;
    private String m_as_is_c2as_parking_point;
    private String is_space4car_create_invoice;
    /**
     * Nested object; null when absent, so its getters can be called only after a null check.
     */
    private M_as_invoice m_as_invoice;
    /**
     * A structured list of file entries, kept alongside the plain String fields file_log_list and
     * file_log_push below; nothing here links them.
     */
    private List<File_Log_array> file_logs_array;
    private String file_log_list;
    private String file_log_push;

    public String getM_as_id() {
        return m_as_id;
    }

    public String getM_as_sn() {
        return m_as_sn;
    }

    public String getM_as_name() {
        return m_as_name;
    }

    public String getM_as_keyword() {
        return m_as_keyword;
    }

    public String getM_as_opening_time() {
        return m_as_opening_time;
    }

    public String getM_as_phone_number() {
        return m_as_phone_number;
    }

    public String getM_as_address_post_code() {
        return m_as_address_post_code;
    }

    public String getM_as_address_city() {
        return m_as_address_city;
    }

    public String getM_as_address_line1() {
        return m_as_address_line1;
    }

    public String getM_as_address_line2() {
        return m_as_address_line2;
    }

    public String getM_as_address_line3() {
        return m_as_address_line3;
    }

    public String getM_as_address_description() {
        return m_as_address_description;
    }

    public String getM_as_sale_description() {
        return m_as_sale_description;
    }

    public String getM_as_url() {
        return m_as_url;
    }

    public String getM_as_lat() {
        return m_as_lat;
    }

    public String getM_as_lng() {
        return m_as_lng;
    }

    public String getDistance() {
        return distance;
    }

    public String getM_is_close() {
        return m_is_close;
    }

    public String getM_as_s4c_parking_point_back() {
        return m_as_s4c_parking_point_back;
    }

    public float getM_as_s4c_bonus_point_percent() {
        return m_as_s4c_bonus_point_percent;
    }

    public String getM_as_is_c2as_parking_point() {
        return m_as_is_c2as_parking_point;
    }

    public String getIs_space4car_create_invoice() {
        return is_space4car_create_invoice;
    }

    public M_as_invoice getM_as_invoice() {
        return m_as_invoice;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public String getFile_log_list() {
        return file_log_list;
    }

    public String getFile_log_push() {
        return file_log_push;
    }

    /**
     * Static nested holder for invoice title, business number and email, all read-only Strings.
     */
    public static class M_as_invoice {
        private String invoice_title;
        private String invoice_business_number;
        private String invoice_email;

        public String getInvoice_title() {
            return invoice_title;
        }

        public String getInvoice_business_number() {
            return invoice_business_number;
        }

        public String getInvoice_email() {
            return invoice_email;
        }
    }
}
