/*
 * Field names match the JSON keys exactly, capitals included, so renaming a field breaks the match
 * with that file.
 */
package com.app.uparking.DAO.TaiwanAddress;

/** One city of R.raw.taiwan_address: [{"CityName":..,"AreaList":[{"ZipCode":..,"AreaName":..}]}]. */
public class TaiwanAddress {
    private String CityName;
    private AreaList[] AreaList;

    public String getCityName() {
        return CityName;
    }

    public AreaList[] getAreaList() {
        return AreaList;
    }
}
