/*
 * Handles a dialog's positive button on the booking details screen by opening a DateTimeDialog
 * with the stored date, times and texts plus the member token. The dialog's outcome goes to a
 * BookingDetailsDateCallback, which reads the fragment and these kept values back from this
 * listener. Negative and neutral clicks do nothing.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DateTimeDialog;

class BookingDetailsDateListener implements DialogListener {

    final BookingDetailsFragment fragment;
    /**
     * Kept so the callback can retry with identical values. The memo field is not given to
     * DateTimeDialog and is held only for that retry.
     */
    final String date, startTime, endTime, detail, note, remark, memo;

    BookingDetailsDateListener(BookingDetailsFragment bookingDetailsFragment, String date, String startTime, String endTime, String detail, String note, String remark, String memo) {
        this.fragment = bookingDetailsFragment;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.detail = detail;
        this.note = note;
        this.remark = remark;
        this.memo = memo;
    }

    @Override
    public void onPositiveClick() {
        DateTimeDialog dateTimeDialog = new DateTimeDialog(fragment.activity, date, startTime, endTime, detail, note, fragment.memberInfo.getToken(), true);
        // Attaches the callback to this dialog instance, passing this listener so a failure can
        // reopen the update dialog.
        dateTimeDialog.setDialogListener(new BookingDetailsDateCallback(this));
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onNeutralButton() {

    }
}
