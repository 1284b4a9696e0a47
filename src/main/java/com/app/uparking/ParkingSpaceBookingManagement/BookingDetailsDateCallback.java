/*
 * Receives the result of the date-time dialog for the booking details fragment. On completion it
 * clears the fragment's start-time check flag and reloads the booking pay log. On failure it sets
 * that flag and reopens the update dialog with the values kept by the outer listener.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import com.app.uparking.CALLBACK_LISTENER.CallBackListener;

class BookingDetailsDateCallback implements CallBackListener {

    final BookingDetailsDateListener outer;

    BookingDetailsDateCallback(BookingDetailsDateListener bookingDetailsDateListener) {
        outer = bookingDetailsDateListener;
    }


    @Override
    public void onCompelte() {
        outer.fragment.is_check_updatebooking_start_datetime = false;
        outer.fragment.getBookingPayLogByMemberID(outer.fragment.token, outer.fragment.booking_id);
    }

    @Override
    public void onFail() {
        outer.fragment.is_check_updatebooking_start_datetime = true;
        outer.fragment.updatetartDatetimeDialog(outer.date, outer.startTime, outer.endTime, outer.detail, outer.note, outer.remark, outer.memo);
    }
}
