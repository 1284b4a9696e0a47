/*
 * Holds one read-only row of place details, all stored as strings, including coordinates under
 * api_lat and api_lng and a text form of available cars under availablecar_str. Even the numeric
 * values are strings, so a caller must parse them and handle null or non-numeric input. Nothing in
 * this class assigns or checks any field.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class GovPlotsOpenData {
    private String name;
    private String address;
    private String area;
    private String city;
    private String api_lat;
    private String api_lng;
    private String availablecar_str;
    private String payex;
    private String servicetime;
    private String summary;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getApi_lat() {
        return api_lat;
    }

    public String getApi_lng() {
        return api_lng;
    }

    public String getAvailablecar_str() {
        return availablecar_str;
    }

    public String getPayex() {
        return payex;
    }

    public String getServicetime() {
        return servicetime;
    }

    public String getSummary() {
        return summary;
    }
}
