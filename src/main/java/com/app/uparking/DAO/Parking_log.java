/*
 * Keeps the start and end times of one parking entry as unparsed strings, each null when unset.
 */
package com.app.uparking.DAO;

public class Parking_log {
    private String m_pl_start_time;
    private String m_pl_end_time;

    public String getM_pl_start_time() {
        return m_pl_start_time;
    }

    public String getM_pl_end_time() {
        return m_pl_end_time;
    }
}
