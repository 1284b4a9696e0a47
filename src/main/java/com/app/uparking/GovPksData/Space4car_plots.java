/*
 * Wraps one Plots_data from the booking-management DAO package; it is null until filled.
 */
package com.app.uparking.GovPksData;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;

public class Space4car_plots {
    private Plots_data plots_data;

    public Plots_data getPlots_data() {
        return plots_data;
    }
}
