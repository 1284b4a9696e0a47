/*
 * Holds the list of Space4car_plots, each wrapping one Plots_data; the list is null until filled.
 */
package com.app.uparking.GovPksData;

import java.util.List;

public class GpsPksData {
    private List<Space4car_plots> space4car_plots;

    public List<Space4car_plots> getSpace4car_plots() {
        return space4car_plots;
    }
}
