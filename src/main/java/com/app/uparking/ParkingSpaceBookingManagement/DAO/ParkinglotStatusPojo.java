/*
 * Pairs a list of ParkinglotStatusData rows with a separate list of Data_monthly entries, both
 * read-only here.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class ParkinglotStatusPojo {
    private List<ParkinglotStatusData> data;
    private List<Data_monthly> data_monthly;

    public List<ParkinglotStatusData> getData() {
        return data;
    }

    public List<Data_monthly> getData_monthly() {
        return data_monthly;
    }
}
