/*
 * Map search result: latitude and longitude as strings, name, address and a from-search flag; or a
 * bare failure.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface GoogleMapSearchListener {
    void onCompeletd(String lat, String lng, String name, String address, boolean fromSearch);

    void onFail();
}
