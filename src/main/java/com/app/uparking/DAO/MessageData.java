/*
 * Describes one message: title, description, a time string, attached file logs and a list of
 * Pnl_url_array entries.
 */
package com.app.uparking.DAO;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;

import java.util.List;

public class MessageData {
    private String title;
    private String description;
    /**
     * The time is raw text, and nothing here parses or orders it.
     */
    private String time;
    private List<File_Log_array> file_logs_array;
    /**
     * Both lists are returned uncopied and read as null when absent, so callers check before
     * iterating.
     */
    private List<Pnl_url_array> m_pnl_url_array;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Pnl_url_array> getM_pnl_url_array() {
        return m_pnl_url_array;
    }
}
