/*
 * Holds only a vehicle's plate number, which is null until the object is filled.
 */
package com.app.uparking.DAO;

public class Vehicle_data {
    private String m_ve_plate_no;

    public String getM_ve_plate_no() {
        return m_ve_plate_no;
    }
}
