/*
 * Holds one name string, read through getName; nothing in this class assigns it.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

public class BookingTokenData {
    private String name;

    public String getName() {
        return name;
    }
}
