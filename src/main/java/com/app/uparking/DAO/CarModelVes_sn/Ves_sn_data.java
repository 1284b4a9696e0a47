/*
 * Holds a single ves_sn string, read only through getVes_sn.
 */
package com.app.uparking.DAO.CarModelVes_sn;

public class Ves_sn_data {
    private String ves_sn;

    public String getVes_sn() {
        return ves_sn;
    }
}
