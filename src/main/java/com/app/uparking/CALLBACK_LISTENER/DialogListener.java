/*
 * Callback for a three-button dialog: positive, negative and neutral clicks.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface DialogListener {
    void onPositiveClick();

    void onNegativeClick();

    void onNeutralButton();
}
