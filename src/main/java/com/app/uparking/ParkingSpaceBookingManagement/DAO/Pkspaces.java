/*
 * Wraps a single Pkspace_data and is the element type of Plots_data's pkspaces list.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class Pkspaces {
    private Pkspace_data pkspace_data;

    public Pkspace_data getPkspace_data() {
        return pkspace_data;
    }
}
