/*
 * Carries a fee and get_free_parking_point, both unparsed Strings.
 */
package com.app.uparking.DAO;

public class Point_data {
    private String fee;
    private String get_free_parking_point;

    public String getFee() {
        return fee;
    }

    public String getGet_free_parking_point() {
        return get_free_parking_point;
    }
}
