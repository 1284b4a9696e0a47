/*
 * Carries points, free points and a total time, all kept as strings, plus a nested Parking_space
 * with string coordinates and a list of File_Log_array entries. Nothing here parses the strings or
 * assigns any field, so callers must convert the values and check them for null themselves.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class EstimateBookingPrice {
    private String points;
    private String free_points;
    private String m_bkl_total_time;
    private Parking_space parking_space;

    public String getPoints() {
        return points;
    }

    public String getFree_points() {
        return free_points;
    }

    public String getM_bkl_total_time() {
        return m_bkl_total_time;
    }

    public Parking_space getParking_space() {
        return parking_space;
    }

    public static class Parking_space {
        private String m_pk_lat;
        private String m_pk_lng;
        private List<File_Log_array> file_logs_array;

        public String getM_pk_lat() {
            return m_pk_lat;
        }

        public String getM_pk_lng() {
            return m_pk_lng;
        }

        public List<File_Log_array> getFile_logs_array() {
            return file_logs_array;
        }
    }
}
