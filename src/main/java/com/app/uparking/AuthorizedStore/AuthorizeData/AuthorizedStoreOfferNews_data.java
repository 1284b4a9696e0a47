/*
 * Read-only model of one store offer item. It holds an id and an Asad block with the offer's
 * title, content, start and end times, URL and file lists, the issuing store as an
 * AuthorizedStore_data, and linked Apdt_data products. All fields are private and have only
 * getters.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;

import java.util.List;

public class AuthorizedStoreOfferNews_data {
    private String m_asad_id;
    private Asad asad;

    public String getM_asad_id() {
        return m_asad_id;
    }

    public Asad getAsad() {
        return asad;
    }

    /**
     * Static nested class, so it can be created without an outer instance, which any reflective
     * mapper needs.
     */
    public static class Asad {
        private String m_asad_title;
        private String m_asad_content;
        /**
         * Start and end times are kept as raw Strings. Nothing here parses or checks them,
         * including whether start comes before end.
         */
        private String m_asad_start_datetime;
        private String m_asad_end_datetime;
        private List<Pnl_url_array> m_asad_url_array;
        private List<File_Log_array> file_logs_array;
        /**
         * Reuses the full store model, so a change to AuthorizedStore_data also changes what this
         * block holds.
         */
        private AuthorizedStore_data as;
        private List<Apdt_data> apdt_data;

        public String getM_asad_title() {
            return m_asad_title;
        }

        public String getM_asad_content() {
            return m_asad_content;
        }

        public String getM_asad_start_datetime() {
            return m_asad_start_datetime;
        }

        public String getM_asad_end_datetime() {
            return m_asad_end_datetime;
        }

        public List<Pnl_url_array> getM_asad_url_array() {
            return m_asad_url_array;
        }

        public List<File_Log_array> getFile_logs_array() {
            return file_logs_array;
        }

        public AuthorizedStore_data getAs() {
            return as;
        }

        public List<Apdt_data> getApdt_data() {
            return apdt_data;
        }
    }
}
