/*
 * Top-level wrapper that holds the list of SmartParkingPaidData rows under data.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

import java.util.List;

public class SmartParkingPaidPojo {
    private List<SmartParkingPaidData> data;

    public List<SmartParkingPaidData> getData() {
        return data;
    }
}
