/*
 * Holds an array of CarModel_data entries; getData returns the array itself, so edits to it change
 * this object.
 */
package com.app.uparking.DAO.CarModel;

public class CarModel {
    private CarModel_data[] data;

    public CarModel_data[] getData() {
        return data;
    }
}
