/*
 * Callback that returns the raw response string, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface ApiStringResponseListener {
    void onCompleted(String response);

    void onError(String title, String message);
}
