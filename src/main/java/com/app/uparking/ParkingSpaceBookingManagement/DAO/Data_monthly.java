/*
 * Pairs a plate-number string with an int serial. Only the serial has a setter, so the plate
 * number keeps whatever value it was loaded with.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class Data_monthly {
    private String m_ve_plate_no;
    private int m_monthly_sn;

    public String getM_ve_plate_no() {
        return m_ve_plate_no;
    }

    public int getM_monthly_sn() {
        return m_monthly_sn;
    }

    public void setM_monthly_sn(int m_monthly_sn) {
        this.m_monthly_sn = m_monthly_sn;
    }
}
