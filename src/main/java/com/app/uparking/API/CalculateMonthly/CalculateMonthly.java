/*
 * Carries one datetime string; with no setter, getDatetime returns null unless the field was
 * filled by reflection.
 */
package com.app.uparking.API.CalculateMonthly;

public class CalculateMonthly {
    private String datetime;

    public String getDatetime() {
        return datetime;
    }
}
