package com.app.uparking.Rate;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String PREF_FILE_NAME = "RATE_DIALOG";
    private static final String KEY_SHOW_DIALOG = "KEY_SHOW_DIALOG";
    private static final String KEY_REMIND_LATER_DATE = "KEY_REMIND_LATER_DATE";

    private PreferenceHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Whether the rating dialog may be shown again. */
    static void setShowDialog(Context context, boolean isShow) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_DIALOG, isShow).commit();
    }

    /** Keeps the show flag and records when the user asked to be reminded later. */
    static void setRemindLater(Context context) {
        getPreferences(context).edit().putLong(KEY_REMIND_LATER_DATE, System.currentTimeMillis()).commit();
    }
}
