/*
 * Receives booking settings: start and end date and time, booking type, a clock value and an edit
 * flag.
 */
package com.app.uparking.CALLBACK_LISTENER;

public interface BookingEditSettingCallback {
    void onComplete(String startDate, String startTime, String endDate, String endTime, String booking_type, float clock, boolean isEdit);
}
