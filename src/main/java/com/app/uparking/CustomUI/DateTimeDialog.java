/*
 * Builds and immediately shows a modal dialog where the user corrects a booking's start, and
 * optionally end, date and time, then sends the correction to the server. The constructor stores
 * the booking values and calls initDialogView, which inflates the layout, fills four buttons with
 * those values and routes their taps to onClick. onClick records the tapped field in DateType and
 * opens a date or time picker, whose listener writes the chosen value back into that same button.
 * On OK, parking-time mode validates and calls updateBookingStartDatetime; the other mode calls
 * bookingParkingForUnderPaid. Both read the button texts as "yyyy-MM-dd HH:mm" strings, and the
 * activity must be a MainActivity because progress and fragment calls cast to it.
 */
package com.app.uparking.CustomUI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.app.uparking.API.BookingParkingForUnderPaidApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.CallBackListener;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.ViewPagerTabLayout.PaymentListFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is created and shown from inside the constructor, so builder settings applied to an
 * instance after construction have no effect on what the user sees.
 */
public class DateTimeDialog extends AlertDialog.Builder implements View.OnClickListener {
    private Activity activity;

    private Button txtBookingSettingStartDate, txtBookingSettingEndDate,
            txtBookingSettingStartTime, txtBookingSettingEndTime;
    private LinearLayout linearLayoutEndDate;


    /**
     * Which field the open picker edits: "1" start date, "2" start time, "3" end date, "4" end
     * time. onClick sets it before a picker opens, and the two label methods read it when the
     * picker reports; while it is still empty, either label method returns without changing
     * anything.
     */
    private String DateType="";
    /**
     * True selects entry-time-only mode: the end-date row is hidden, and OK validates and calls
     * updateBookingStartDatetime. False shows both rows and OK calls bookingParkingForUnderPaid.
     */
    private boolean isBookingDetail_ParkingTime =false;
    /**
     * The times need at least five characters because initDialogView shows substring(0,5), so
     * "14:30:00" becomes "14:30"; a shorter string throws StringIndexOutOfBoundsException.
     */
    private String m_bkl_id, m_bkl_start_date, m_bkl_start_time,m_bkl_end_date,m_bkl_end_time;
    private String token;
    /**
     * Read only in updateBookingStartDatetime's callbacks, with a null check each time. Since
     * those run only after OK and a server reply, calling setDialogListener right after
     * construction is early enough.
     */
    private CallBackListener listener;

    public DateTimeDialog(Activity activity, String m_bkl_id, String m_bkl_start_date, String m_bkl_start_time,
                          String m_bkl_end_date, String m_bkl_end_time, String token, boolean isBookingDetail_ParkingTime){
        super(activity);
        this.activity=activity;
        this.m_bkl_id=m_bkl_id;
        this.m_bkl_start_date=  m_bkl_start_date;
        this.m_bkl_start_time= m_bkl_start_time;
        this.m_bkl_end_date= m_bkl_end_date;
        this.m_bkl_end_time= m_bkl_end_time;
        this.isBookingDetail_ParkingTime=isBookingDetail_ParkingTime;
        this.token= token;

        initDialogView();
    }


    /**
     * Starts from the current moment and overwrites only year, month and day, so the time of day
     * is irrelevant here. monthOfYear is zero-based, as Calendar expects, so it passes through
     * unchanged (0 is January).
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(calendar);
        }
    };


    /**
     * Formats the picked date as yyyy-MM-dd and writes it to the start or end date button chosen
     * by DateType; a time code ("2" or "4") or an empty code returns without writing.
     */
    private void updateLabel(Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        Button which_date_type;
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        if (DateType.equals("1"))
            which_date_type=txtBookingSettingStartDate;
        else  if (DateType.equals("3"))
            which_date_type=txtBookingSettingEndDate;
        else
            return;

        which_date_type.setText(sdf.format(calendar.getTime()));

    }

    /**
     * Keeps today's date and sets only hour and minute; the 24-hour HH:mm pattern turns hour 9,
     * minute 5 into "09:05".
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            updateLabel_startiime(calendar);
        }
    };

    /**
     * Captured when this dialog object is built, not when a field is tapped; onClick uses it as
     * the picker's initial value whenever a button's text fails to parse.
     */
    Calendar calendar = Calendar.getInstance();

    private void updateLabel_startiime(Calendar calendar) {
        String myFormat = "HH:mm";
        Button which_time_type;
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        if (DateType.equals("2"))
            which_time_type=txtBookingSettingStartTime;
        else  if (DateType.equals("4"))
            which_time_type=txtBookingSettingEndTime;
        else
            return;

        which_time_type.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Submits booking id, token and the start and end strings joined from the buttons, e.g. start
     * date plus " " plus "14:30". Result "1" opens PaymentListFragment with the bkl_id taken from
     * the response's m_bkl_id. Any other result shows the response's title and description, and a
     * missing key hides the progress dialog without any message.
     */
    public void bookingParkingForUnderPaid() {
        BookingParkingForUnderPaidApi backPaidApi = new BookingParkingForUnderPaidApi(activity);
        backPaidApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject data) {
                try {
                    if(data.getString("result").equals("1")){
                        PaymentListFragment paymentListFragment = new PaymentListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bkl_id", data.getString("m_bkl_id"));
                        paymentListFragment.setArguments(bundle);
                        ((MainActivity)activity).replaceFragment(paymentListFragment);
                    }else{
                        UparkingConst.dialogMessage(activity, data.getString("title"), data.getString("description"), "確定", "", "0");
                    }
                    ((MainActivity)activity).hideProgressDialog();

                } catch (JSONException e) {
                    ((MainActivity)activity).hideProgressDialog();
                }
            }

            @Override
            public void onError(String title, String description) {
                ((MainActivity)activity).hideProgressDialog();
                UparkingConst.dialogMessage(activity, title, description, "確定", "", "0");
            }
        });

        // Argument order is id, token, start datetime, end datetime.
        backPaidApi.execute(m_bkl_id, token,
                txtBookingSettingStartDate.getText().toString() + " " + txtBookingSettingStartTime.getText().toString(),
                txtBookingSettingEndDate.getText().toString() + " " + txtBookingSettingEndTime.getText().toString());
    }

    /**
     * Inflates the layout, binds the four date/time buttons, builds and shows the dialog, then
     * fills the texts and installs click handlers. Handlers are attached after show(), and the
     * values they read are the live button texts at tap time.
     */
    protected void initDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view  = inflater.inflate(R.layout.notification_underpaid_layout, null);

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_ok = view.findViewById(R.id.btn_ok);

        TextView tvTitle = view.findViewById(R.id.Title);
        TextView tvContent = view.findViewById(R.id.Content);

        txtBookingSettingStartDate = view.findViewById(R.id.txtSettingStartDate);
        txtBookingSettingStartTime = view.findViewById(R.id.txtSettingStartTime);
        txtBookingSettingEndTime = view.findViewById(R.id.txtSettingEndTime);
        txtBookingSettingEndDate = view.findViewById(R.id.txtSettingEndtDate);
        linearLayoutEndDate=view.findViewById(R.id.linearLayoutEndDate);

        // Back and outside taps cannot close the dialog; it closes only through the cancel button
        // or an OK path that reaches dismiss().
        setCancelable(false);
        setView(view);

        // 建立Dialog物件
        final AlertDialog dialog = create();
        // A dialog just returned by create() is not yet showing, so this branch runs during
        // construction.
        if (!dialog.isShowing()) {
            // 顯示Dialog
            dialog.show();
            // The window exists once the dialog is shown, so the rounded background is applied
            // here to replace the default frame.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);

            // TYPE_NULL keeps the soft keyboard away, so these fields change only through the
            // pickers.
            txtBookingSettingStartDate.setInputType(InputType.TYPE_NULL);
            txtBookingSettingEndDate.setInputType(InputType.TYPE_NULL);
            txtBookingSettingStartTime.setInputType(InputType.TYPE_NULL);
            txtBookingSettingEndTime.setInputType(InputType.TYPE_NULL);

            txtBookingSettingStartDate.setClickable(true);
            txtBookingSettingEndDate.setClickable(true);

            txtBookingSettingStartDate.setOnClickListener(this);
            txtBookingSettingStartTime.setOnClickListener(this);
            txtBookingSettingEndDate.setOnClickListener(this);
            txtBookingSettingEndTime.setOnClickListener(this);



            // Times are cut to HH:mm so they match the HH:mm parse in onClick and the "yyyy-MM-dd
            // HH:mm" parse on OK.
            txtBookingSettingStartDate.setText(m_bkl_start_date);
            txtBookingSettingStartTime.setText(m_bkl_start_time.substring(0,5));
            txtBookingSettingEndDate.setText(m_bkl_end_date);
            txtBookingSettingEndTime.setText(m_bkl_end_time.substring(0,5));

            if (isBookingDetail_ParkingTime) {
                tvTitle.setText("修正進場時間");
                tvContent.setText("若您的進場時間有異，請調整以下時間\n並按下確定，系統將為您調整訂單進場時間。");
                linearLayoutEndDate.setVisibility(View.GONE);
            } else {
                tvTitle.setText("修正進出場時間");
                tvContent.setText("若您的進出時間有異，請調整以下時間\n並按下確定，系統將為您產生新的補繳訂單。");
                linearLayoutEndDate.setVisibility(View.VISIBLE);
            }

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shows the progress dialog first; every exit path below, or the API callbacks it
            // starts, must hide it again.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MainActivity) activity).showProgressDialog();
                    if (isBookingDetail_ParkingTime) {
                        try {
                            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            // parse(String) throws on malformed start text, which lands in the
                            // catch below and keeps the dialog open. The end uses the
                            // ParsePosition overload, which returns null instead of throwing.
                            Date d1 = transFormat.parse(txtBookingSettingStartDate.getText().toString() + " " + txtBookingSettingStartTime.getText().toString());
                            Date d2 = transFormat.parse(txtBookingSettingEndDate.getText().toString() + " " + txtBookingSettingEndTime.getText().toString(), new ParsePosition(0));

                            // Equal start and end passes; only a start strictly later than the end
                            // is rejected, and an end that does not parse (an ongoing booking) is
                            // not checked. Returning here skips dismiss(), so the user can correct
                            // the values in the same dialog.
                            if(d2 != null && d1.getTime() > d2.getTime()){
                                UparkingConst.dialogMessage(activity, "進場時間有誤", "您的進場時間不正確, 進場起始時間不可晚於結束時間, 請修正。", "確定", "", "0");
                                ((MainActivity)activity).hideProgressDialog();
                                return;
                            }
                            // Only the start datetime is sent. The dialog is dismissed right after
                            // without waiting for the reply, which the callbacks handle through
                            // the activity.
                            updateBookingStartDatetime();
                        }catch (Exception e){
                            e.printStackTrace();
                            ((MainActivity)activity).hideProgressDialog();
                            UparkingConst.dialogMessage(activity, "進場時間有誤", "時間格式不正確, 請修正。", "確定", "", "0");
                            return;
                        }
                    } else {
                        // This mode does no client-side check of start against end; any rejection
                        // comes from the server response.
                        bookingParkingForUnderPaid();
                    }
                    // Reached only when no validation return fired, so invalid input in
                    // parking-time mode leaves the dialog open.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Each case records the field code in DateType, parses that button's current text to seed the
     * picker, and falls back to the calendar field on ParseException. Pickers use the Holo light
     * theme with a transparent window, and time pickers run in 24-hour mode.
     */
    @Override
    public void onClick(View v) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        DatePickerDialog datePickerDialog;
        TimePickerDialog timePickerDialog;
        switch (v.getId()) {
            // Start date, code "1"; the picker result goes to updateLabel.
            case R.id.txtSettingStartDate:


                DateType = "1";
                try {
                    Calendar date = Calendar.getInstance();
                    date.setTime(simpleDateFormat.parse(txtBookingSettingStartDate.getText().toString()));
                    datePickerDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog,
                            dateSetListener,
                            date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH),
                            date.get(Calendar.DAY_OF_MONTH)
                                                        );
                } catch (ParseException e) {
                    datePickerDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog,
                            dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                            );
                }
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();
                break;
            // End date, code "3"; this matches the layout id spelled txtSettingEndtDate.
            case R.id.txtSettingEndtDate:
                DateType = "3";
                try {
                    Calendar date = Calendar.getInstance();
                    date.setTime(simpleDateFormat.parse(txtBookingSettingEndDate.getText().toString()));
                    datePickerDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog,
                            dateSetListener,
                            date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH),
                            date.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    datePickerDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog,
                            dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();
                break;
            // Start time, code "2". Parsing "HH:mm" yields a calendar on the epoch day, but only
            // hour and minute are read from it.
            case R.id.txtSettingStartTime:

                DateType = "2";
                try {
                    Calendar date = Calendar.getInstance();
                    date.setTime(simpleTimeFormat.parse(txtBookingSettingStartTime.getText().toString()));
                    timePickerDialog = new TimePickerDialog(activity ,
                            android.R.style.Theme_Holo_Light_Dialog,
                            timePickerListener,
                            date.get(Calendar.HOUR_OF_DAY),
                            date.get(Calendar.MINUTE),
                            true);
                } catch (ParseException e) {
                    timePickerDialog = new TimePickerDialog(activity ,
                            android.R.style.Theme_Holo_Light_Dialog,
                            timePickerListener,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);
                }
                timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                timePickerDialog.show();
                break;
            // End time, code "4"; the picker result goes to updateLabel_startiime.
            case R.id.txtSettingEndTime:

                DateType = "4";
                try {
                    Calendar date = Calendar.getInstance();
                    date.setTime(simpleTimeFormat.parse(txtBookingSettingEndTime.getText().toString()));
                    timePickerDialog = new TimePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog,
                            timePickerListener,
                            date.get(Calendar.HOUR_OF_DAY),
                            date.get(Calendar.MINUTE),
                            true);
                } catch (ParseException e) {
                    timePickerDialog = new TimePickerDialog(activity ,
                            android.R.style.Theme_Holo_Light_Dialog,
                            timePickerListener,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);
                }
                timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                timePickerDialog.show();
                break;
        }
    }

    public void setDialogListener(CallBackListener listener){
        this.listener = listener;
    }

    /**
     * Sends only id, token and the start "date time". Result "1" calls onCompelte; result "0"
     * calls onFail and shows the server message; any other result only hides the progress dialog.
     * A transport error hides the progress dialog, calls onFail and shows the error title and
     * description.
     */
    public void updateBookingStartDatetime() {
        BookingParkingForUnderPaidApi backPaidApi = new BookingParkingForUnderPaidApi(activity);
        backPaidApi.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject data) {
                try {
                    if (data.getString("result").equals("1")) {
                        if(listener != null){
                            listener.onCompelte();
                        }
                    } else if (data.getString("result").equals("0")) {
                        if(listener != null){
                            listener.onFail();
                        }
                        UparkingConst.dialogMessage(activity, data.getString("title"), data.getString("description"), "確定", "", "0");
                    }
                    ((MainActivity)activity).hideProgressDialog();

                } catch (JSONException e) {
                    ((MainActivity)activity).hideProgressDialog();
                }
            }

            @Override
            public void onError(String title, String description) {
                ((MainActivity)activity).hideProgressDialog();
                if(listener != null){
                    listener.onFail();
                }
                UparkingConst.dialogMessage(activity, title, description, "確定", "", "0");
            }
        });

        backPaidApi.execut_UpdateBookingStartDatetime(m_bkl_id, token,
               txtBookingSettingStartDate.getText().toString() + " " + txtBookingSettingStartTime.getText().toString());
    }

}
