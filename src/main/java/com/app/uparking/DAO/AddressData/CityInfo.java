/*
 * City record: name, tag and two int flags for whether its VIP area is enabled and visible;
 * nothing in this class assigns them.
 */
package com.app.uparking.DAO.AddressData;

public class CityInfo {
    private String cityName;
    private String cityTag;
    private int cityIsVipAreaEnable;
    private int cityIsVipAreaVisbile;

    public String getCityName() {
        return cityName;
    }

    public String getCityTag() {
        return cityTag;
    }

    public int getCityIsVipAreaEnable() {
        return cityIsVipAreaEnable;
    }

    public int getCityIsVipAreaVisbile() {
        return cityIsVipAreaVisbile;
    }
}
