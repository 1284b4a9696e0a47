/*
 * Builds an ACTION_VIEW intent for the Google Play URI that UriHelper makes from the app's package
 * name.
 */
package com.app.uparking.Rate;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.app.uparking";

    private IntentHelper() {
    }

    static Intent buildStoreIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, UriHelper.getGooglePlayUri(GOOGLE_PLAY_PACKAGE_NAME));
    }
}
