/*
 * Callback that delivers a parsed AuthorizedStoreFreePoint reply, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreFreePoint;

public interface ApiResponseListener_AuthorizedStoreFreePoint {
    void onCompleted(AuthorizedStoreFreePoint authorizedStoreFreePoint);

    void onError(String title, String message);
}
