/*
 * Callback that returns nearby parking lots as a MemberUparkingLotsInfoDAO, or an error title and
 * message.
 */
package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;

public interface ApiResponseListener_GetNearParkingLot {
    void onCompleted(MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO);

    void onError(String title, String message);
}
