/*
 * Wraps a list of Space4car_plots records as data; this class only reads the list and never
 * assigns it.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import com.app.uparking.GovPksData.Space4car_plots;

import java.util.List;

public class BookingResponse {
    private List<Space4car_plots> data;

    public List<Space4car_plots> getData() {
        return data;
    }
}
