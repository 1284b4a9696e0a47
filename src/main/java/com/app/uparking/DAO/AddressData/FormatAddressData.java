package com.app.uparking.DAO.AddressData;

/**
 * Address record: city, formatted address text, latitude and longitude; only getters, so nothing
 * in this class assigns the fields.
 */
public class FormatAddressData {
    private String address_city;
    private String formatted_address;
    private double latitude;
    private double longitude;

    public String getAddress_city() {
        return address_city;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
