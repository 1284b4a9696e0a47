/*
 * The constructor arguments become fields that feed both the labels built in onCreateView and the
 * DateTimeDialog opened by the edit button. The dialog gets the booking id, the original times,
 * the member token and the mode flag, and it makes the update request itself. This fragment only
 * reacts through CallBackListener, and on success it shows a message whose follow-up action is
 * chosen by extra_id.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.CALLBACK_LISTENER.CallBackListener;
import com.app.uparking.CustomUI.DateTimeDialog;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

/**
 * 修正停車時間: shows a booking's times before paying and opens DateTimeDialog to correct them.
 * With isBookingDetail_ParkingTime only the start time is sent (UpdateBookingStartDatetime);
 * otherwise start and end go through the under-paid booking call.
 */
public class MemberEditParkingTimeFragment extends Fragment {

    /**
     * These values are shown and passed on unchanged and are never validated, so null or blank
     * strings reach both the labels and the dialog.
     */
    private String start_date, end_date, start_time, end_time, bookingId, name;
    /**
     * This flag is true for the start-only correction. It sets both the button label and the mode
     * handed to DateTimeDialog.
     */
    private boolean isBookingDetail_ParkingTime;
    /** UparkingConst.dialogMessage action after a successful start-time update ("3": payment list). */
    private String extra_id;

    /**
     * The values are kept in fields rather than in an arguments Bundle; onCreateView and the click
     * handler read them later.
     */
    @SuppressLint("ValidFragment")
    public MemberEditParkingTimeFragment(String start_date, String end_date, String start_time, String end_time,
                                         String bookingId, String name, boolean isBookingDetail_ParkingTime, String extra_id, int from) {
        this.start_date = start_date;
        this.end_date = end_date;
        this.start_time = start_time;
        this.end_time = end_time;
        this.bookingId = bookingId;
        this.name = name;
        this.isBookingDetail_ParkingTime = isBookingDetail_ParkingTime;
        this.extra_id = extra_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_edit_parking_time, container, false);
        TextView tv_name = rootView.findViewById(R.id.tv_name);
        TextView tv_start = rootView.findViewById(R.id.tv_start);
        TextView tv_end = rootView.findViewById(R.id.tv_end);
        Button btn_edit = rootView.findViewById(R.id.btn_edit);

        tv_name.setText(name);
        // String concatenation does not check for null, so a missing date or time shows up as the
        // text null in the label.
        tv_start.setText("起始時間 : " + start_date + "  " + start_time);
        tv_end.setText("結束時間 : " + end_date + "  " + end_time);
        btn_edit.setText(isBookingDetail_ParkingTime ? "修正進場時間" : "修正進出場時間");
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click from the fields, and those fields are never
                // updated, so it always starts from the times this fragment was created with. The
                // token is fetched from GetMemberInfo at click time.
                DateTimeDialog dateTimeDialog = new DateTimeDialog(getActivity(), bookingId, start_date, start_time,
                        end_date, end_time, UparkingUtil.GetMemberInfo(getActivity()).getToken(), isBookingDetail_ParkingTime);
                // Results come back only through this listener; the fragment keeps no reference to
                // the dialog after the click.
                dateTimeDialog.setDialogListener(new CallBackListener() {
                    @Override
                    public void onCompelte() {
                        // The same message is shown in both modes; extra_id, passed last, picks
                        // what happens after confirming.
                        UparkingConst.dialogMessage(getActivity(), "修正完成", "系統已為您調整訂單進場時間，請至繳費清單完成繳費。", "確定", "", extra_id);
                    }

                    @Override
                    public void onFail() {
                        // DateTimeDialog has shown the server's message; the times can be edited again.
                    }
                });
            }
        });
        return rootView;
    }
}
