/*
 * Booking confirmation callback: a title and description, or an error title and message.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface ApiResponseListener_BookingRequestConfirm {
    void onCompleted(String title, String description);

    void onError(String title, String message);
}
