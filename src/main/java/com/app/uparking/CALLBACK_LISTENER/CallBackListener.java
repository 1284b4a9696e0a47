/*
 * Plain success-or-failure callback; neither path carries any data.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface CallBackListener {
    void onCompelte();

    void onFail();
}
