/*
 * One store result, shaped like S4c_parking_lot: an id, name, address and String coordinates that
 * must be parsed before use as numbers.
 */
package com.app.uparking.GoogleSearch.Data;

public class S4c_store {
    private String id;
    private String name;
    private String address;
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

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
