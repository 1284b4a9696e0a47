/*
 * Callback for authorized-store calls: onNext gets the parsed AuthorizedStore, onError gets a
 * title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;

public interface ApiResponseListener_AuthorizedStore {
    void onNext(AuthorizedStore authorizedStore);

    void onCompleted();

    void onError(String title, String message);
}
