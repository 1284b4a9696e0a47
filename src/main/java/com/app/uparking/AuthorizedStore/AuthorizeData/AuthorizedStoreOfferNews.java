/*
 * Wrapper holding an array of AuthorizedStoreOfferNews_data entries, null until set.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

public class AuthorizedStoreOfferNews {
    private AuthorizedStoreOfferNews_data[] data;

    public AuthorizedStoreOfferNews_data[] getData() {
        return data;
    }
}
