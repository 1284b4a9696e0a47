/*
 * One district of a city: its zip code and name, both kept as Strings.
 */
package com.app.uparking.DAO.TaiwanAddress;

public class AreaList {
    private String ZipCode;
    private String AreaName;

    public String getZipCode() {
        return ZipCode;
    }

    public String getAreaName() {
        return AreaName;
    }
}
