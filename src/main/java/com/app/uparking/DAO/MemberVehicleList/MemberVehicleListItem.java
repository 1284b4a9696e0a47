/*
 * Carries the vehicle list as an array of Data wrappers, returned uncopied.
 */
package com.app.uparking.DAO.MemberVehicleList;

public class MemberVehicleListItem {
    private Data[] data;

    public Data[] getData() {
        return data;
    }
}
