/*
 * Groups a plate number with a list of Payment_data and a separate Data_smart_parking list, which
 * is the same type that MemberRecord2Data lists.
 */
package com.app.uparking.DAO;

import java.util.List;

public class Payment {
    private String plate_number;
    private List<Payment_data> data;
    private List<Data_smart_parking> data_smart_parking;

    public String getPlate_number() {
        return plate_number;
    }

    public List<Payment_data> getData() {
        return data;
    }

    public List<Data_smart_parking> getData_smart_parking() {
        return data_smart_parking;
    }
}
