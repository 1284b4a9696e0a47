package com.app.uparking.ParkingLotManagement;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uparking.DAO.Plots_data;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a nearby lot's marker on the add/edit lot map: the lot's name (the marker title)
 * and, for markers tagged with Plots_data, its address. It reads the same in every editMode.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public CustomInfoWindowAdapter(Context context, String editMode) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvName = new TextView(context);
        tvName.setTextColor(Color.BLACK);
        tvName.setText(marker.getTitle());
        layout.addView(tvName);
        if (marker.getTag() instanceof Plots_data) {
            Plots_data plots = (Plots_data) marker.getTag();
            TextView tvAddress = new TextView(context);
            tvAddress.setTextColor(Color.DKGRAY);
            tvAddress.setText(plots.getM_plots_address_line1() + plots.getM_plots_address_line2() + plots.getM_plots_address_line3());
            layout.addView(tvAddress);
        }
        return layout;
    }
}
