package com.app.uparking.DAO.MemberRecord;

import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews_data;

/** GetMemberAuthorizedStoreAd reply; the rows have the shape of GetMemberReceivedAd's. */
public class MemberAuthorizedStoreAdData {
    private AuthorizedStoreOfferNews_data[] data;

    public AuthorizedStoreOfferNews_data[] getData() {
        return data;
    }
}
