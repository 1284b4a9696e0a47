/*
 * Wraps one Plots_data object; getPlots_data returns null until the field is filled.
 */
package com.app.uparking.DAO;

public class Data {
    private Plots_data plots_data;

    public Plots_data getPlots_data() {
        return plots_data;
    }
}
