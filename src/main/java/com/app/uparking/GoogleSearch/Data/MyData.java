/*
 * Groups the three result lists of one search: places, S4c_parking_lot entries and S4c_store
 * entries. A list stays null when the object is filled without it.
 */
package com.app.uparking.GoogleSearch.Data;

import java.util.List;

public class MyData {
    private List<Google_address> google_address;
    private List<S4c_parking_lot> s4c_parking_lot;
    private List<S4c_store> s4c_store;

    public List<Google_address> getGoogle_address() {
        return google_address;
    }

    public List<S4c_parking_lot> getS4c_parking_lot() {
        return s4c_parking_lot;
    }

    public List<S4c_store> getS4c_store() {
        return s4c_store;
    }
}
