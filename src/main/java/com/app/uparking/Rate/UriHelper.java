/*
 * Builds the Google Play store page URI for a package name, which is appended to the details
 * address as is, with no encoding.
 */
package com.app.uparking.Rate;

import android.net.Uri;

public class UriHelper {
    private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    private UriHelper() {
    }

    static Uri getGooglePlayUri(String packageName) {
        return Uri.parse(GOOGLE_PLAY + packageName);
    }
}
