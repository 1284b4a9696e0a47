/*
 * Wraps one Vehicle_data, returned as stored and null when unset.
 */
package com.app.uparking.DAO.MemberVehicleList;

public class Data {
    private Vehicle_data vehicle_data;

    public Vehicle_data getVehicle_data() {
        return vehicle_data;
    }
}
