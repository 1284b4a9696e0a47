/*
 * Wraps a list of CityInfo in a data field that is exposed only through a getter.
 */
package com.app.uparking.Member.MemberGovVip.Data;

import com.app.uparking.DAO.AddressData.CityInfo;

import java.util.List;

public class JsonResult {
    private List<CityInfo> data;

    public List<CityInfo> getData() {
        return data;
    }
}
