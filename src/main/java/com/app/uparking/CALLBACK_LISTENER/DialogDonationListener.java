/*
 * Two-button dialog callback; the positive path is handed the dialog itself.
 */
package com.app.uparking.CALLBACK_LISTENER;

import androidx.appcompat.app.AlertDialog;

public interface DialogDonationListener {
    void onPositiveClick(AlertDialog dialog);

    void onNegativeClick();
}
