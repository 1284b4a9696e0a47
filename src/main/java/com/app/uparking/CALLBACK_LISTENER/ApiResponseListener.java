/*
 * Callback for an API call: the reply as a JSONObject, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import org.json.JSONObject;

public interface ApiResponseListener {
    void onCompleted(JSONObject jsonObject);

    void onError(String title, String message);
}
