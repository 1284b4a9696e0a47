/*
 * A no-argument callback for a rating-dialog button. DialogOptions keeps one as its listener.
 */
package com.app.uparking.Rate;

public interface OnClickButtonListener {
    void onClickButton();
}
