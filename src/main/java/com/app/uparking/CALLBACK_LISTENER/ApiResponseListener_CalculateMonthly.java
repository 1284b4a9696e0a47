/*
 * Callback that returns a CalculateMonthly result, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.API.CalculateMonthly.CalculateMonthly;

public interface ApiResponseListener_CalculateMonthly {
    void onCompleted(CalculateMonthly calculateMonthly);

    void onError(String title, String message);
}
