/*
 * Wraps an array of GovPlotsOpenData rows, read only through getData.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class GovPlots {
    private GovPlotsOpenData[] data;

    public GovPlotsOpenData[] getData() {
        return data;
    }
}
