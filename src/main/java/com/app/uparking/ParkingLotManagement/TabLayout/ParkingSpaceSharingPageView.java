package com.app.uparking.ParkingLotManagement.TabLayout;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A page of the parking-space sharing pager: the page is itself the View the pager shows.
 */
public abstract class ParkingSpaceSharingPageView extends RelativeLayout {
    public ParkingSpaceSharingPageView(Context context) {
        super(context);
    }
}
