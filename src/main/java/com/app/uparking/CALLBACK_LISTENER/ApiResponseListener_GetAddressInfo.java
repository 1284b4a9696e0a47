/*
 * Callback that returns a list of address lookup Result items, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.API.AddressInfo.Result;

import java.util.ArrayList;

public interface ApiResponseListener_GetAddressInfo {
    void onCompleted(ArrayList<Result> results);

    void onError(String title, String message);
}
