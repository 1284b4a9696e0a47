/*
 * Wraps an array of Ves_sn_data entries, which getData returns as the same array reference.
 */
package com.app.uparking.DAO.CarModelVes_sn;

public class CarModelVes_sn {
    private Ves_sn_data[] data;

    public Ves_sn_data[] getData() {
        return data;
    }
}
