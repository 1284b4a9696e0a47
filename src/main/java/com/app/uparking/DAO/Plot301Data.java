/*
 * Pairs one Plots_data with a list of Plot301_data entries, each returned uncopied.
 */
package com.app.uparking.DAO;

import java.util.List;

public class Plot301Data {
    private List<Plot301_data> data;
    private Plots_data plot_data;

    public List<Plot301_data> getData() {
        return data;
    }

    public Plots_data getPlot_data() {
        return plot_data;
    }
}
