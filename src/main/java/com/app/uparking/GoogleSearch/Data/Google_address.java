/*
 * One named place with an address and coordinates; latitude and longitude are Strings, so a map
 * caller must parse them first.
 */
package com.app.uparking.GoogleSearch.Data;

public class Google_address {
    private String name;
    private String address;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
