/*
 * Carries one string id, m_br_id, read only through its getter.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class RequestParkingSpace {
    private String m_br_id;

    public String getM_br_id() {
        return m_br_id;
    }
}
