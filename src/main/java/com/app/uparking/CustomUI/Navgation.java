package com.app.uparking.CustomUI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts turn-by-turn navigation to the given point as soon as it is built. Google Maps is asked
 * first; without it any map app gets a geo: link labelled with the name.
 */
public class Navgation {

    public Navgation(Context context, String name, double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
        intent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude
                        + "?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")")));
            } catch (ActivityNotFoundException e2) {
                // No map app on this device.
            }
        }
    }
}
