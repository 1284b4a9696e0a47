package com.app.uparking.CustomUI;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one entry for toasts; callers show what makeText returns.
 */
public class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
