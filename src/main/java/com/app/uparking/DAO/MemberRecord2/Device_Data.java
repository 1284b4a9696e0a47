/*
 * Describes one device by three strings and two int codes, which read as 0 when unset; Data and
 * Pkspace_data both hold lists of this type.
 */
package com.app.uparking.DAO.MemberRecord2;

public class Device_Data {
    private int dvType;
    private int dvControlType;
    private String dvDescription;
    private String dvTypeId;
    private String dvId;

    public int getDvType() {
        return dvType;
    }

    public int getDvControlType() {
        return dvControlType;
    }

    public String getDvDescription() {
        return dvDescription;
    }

    public String getDvTypeId() {
        return dvTypeId;
    }

    public String getDvId() {
        return dvId;
    }
}
