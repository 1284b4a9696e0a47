/*
 * Lets the user define an open period for a parking space and submit it with a price to the
 * server's SetParkingPrice endpoint. A radio group picks one of three modes, and all three share
 * one set of date and time buttons and a numeric stepper. The modes are a one-off period counted
 * in half hours, a daily time window repeated over whole weeks on chosen weekdays, and a monthly
 * period whose end date comes from a server call. Holding a stepper button starts a background
 * loop that posts ticks to a main-thread handler; the handler changes mClock, recomputes the
 * period through TimeCalculator and writes it back through showResult. onCreateView wires the
 * views, checks the device clock against the server time and sets up the add button, which turns
 * the chosen mode's fields into one RegisterPricing request.
 */
package com.app.uparking.ParkingLotManagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.CalculateMonthly.CalculateMonthly;
import com.app.uparking.API.CalculateMonthlyApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_CalculateMonthly;
import com.app.uparking.CustomUI.CustomMoneyView;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TimeCalculator.TimeCalculator;
import com.app.uparking.TimeCalculator.TimeCalculatorResult;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static com.app.uparking.TimeCalculator.CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY;
import static com.app.uparking.TimeCalculator.CALCULATOR_TIME_TYPE.PRICING_DEFAULT_HOUR_IN_DAYS;
import static com.app.uparking.TimeCalculator.CALCULATOR_TIME_TYPE.PRICING_DEFAULT_TEMPORARY;
import static com.app.uparking.TimeCalculator.TIME_CALCULATOR_ERROR_REASON.BEFORE_NOW;
import static com.app.uparking.TimeCalculator.TIME_CALCULATOR_ERROR_REASON.HOUR_IN_DAYS_CROSS_DAY;
import static com.app.uparking.TimeCalculator.TIME_CALCULATOR_ERROR_REASON.LESS_THAN_MIN_PARKING_PERIOD;

public class AddParkingPricingFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Member login token, read in onCreateView and again on each submit, then sent in the pricing
     * request.
     */
    String token;
    Button startDateButton, endDateButton, startTimeButton, endTimeButton, addPricingButton;
    LinearLayout startTimeLayout, endTimeLayout, endDateLayout, hourInDaysEndTimeLayout, dayInWeekLayout, weeksLayout;
    ArrayAdapter<String> pricingTypeAdapter;
    EditText descriptionEdit;
    RadioGroup bookTypeGroup;
    CustomMoneyView moneyView;
    private SharedPreferences settings;
    /**
     * Assigned near the end of onCreateView and used by the clock-mismatch dialog in
     * getServerTime.
     */
    DialogInterface.OnClickListener settingsClickListener;

    /**
     * Current stepper value: hours in half-hour steps for the one-off and weekly modes, whole
     * months for the monthly mode. The touch handlers reload it from timesText at every event, so
     * the text view holds the value that lasts.
     */
    private float mClock = 2;
    /**
     * Weekday flags are decimal place values, so their sum prints as a seven-digit string of 0s
     * and 1s; see the submit handler.
     */
    int dayMask = 0;
    int mondayFlag = 0, tuesdayFlag = 0, wednesdayFlag = 0, thursdayFlag = 0, fridayFlag = 0, saturdayFlag = 0, sundayFlag = 0;

    TextView price30MinText, timeUnitText, timesText;
    TextView endMonthlyText;

    RadioButton temporaryRadio, monthlyRadio, hourInDaysRadio;

    String parkingSpaceId;
    ToggleButton mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle, saturdayToggle, sundayToggle;
    TextView hourInDaysTimesText;
    TextView hourInDaysDescText;

    TextView hourInDaysEndTimeText;
    Button incrementButton, decrementButton, hourInDaysIncrementButton, hourInDaysDecrementButton;

    private boolean isNeedAdd;//是否一直加法
    /**
     * Ramp counter for press-and-hold: each hourly stepper tick adds 30, and the loop sleeps 501
     * minus this many ms, so holding longer speeds the repeats up. Lifting the finger resets it to
     * 0.
     */
    int holdMinutes = 0;
    /**
     * Main-thread half of the decrement stepper. Each message lowers mClock by one step, never
     * below the mode's floor, and refreshes the displayed period.
     */
    private Handler deuiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeCalculatorResult result;
            if (timesText.getText().toString() != "") {
                if (temporaryRadio.isChecked()) {
                    // Floor of 2 hours: 2.5 becomes 2.0, and 2.0 stays 2.0.
                    mClock = mClock <= 2 ? 2 : mClock - 0.5F;
                    timesText.setText(String.valueOf(mClock));
                    // The period is passed to TimeCalculator in minutes, so 2.5 hours goes in as
                    // 150.
                    result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), (int) (mClock * 60.0), PRICING_DEFAULT_TEMPORARY);
                    showResult(result);
                    holdMinutes += 30;
                    // Until the ramp passes 480 the method returns here; after that it falls
                    // through and pins holdMinutes at 480.
                    if (holdMinutes <= 480)
                        return;
                } else if(hourInDaysRadio.isChecked()){
                    mClock = mClock <= 2 ? 2 : mClock - 0.5F;
                    timesText.setText(String.valueOf(mClock));
                    result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), (int) (mClock * 60.0), PRICING_DEFAULT_HOUR_IN_DAYS);
                    showResult(result);
                    holdMinutes += 30;
                    if (holdMinutes <= 480)
                        return;
                } else {
                    // Monthly mode steps by whole months with a floor of 1 and shows the count
                    // without a decimal. Each step asks the server for the new end date.
                    if (monthlyRadio.isChecked()) {
                        mClock = mClock <= 1 ? 1 : mClock - 1;
                        timesText.setText(String.valueOf((int) mClock));
                        getMonthlyEndDate();
                    }
                    return;
                }
                // Pinning at 480 holds the loop delay at 501 - 480 = 21 ms for the rest of the
                // hold.
                holdMinutes = 480;
            }
        }
    };
    /**
     * Runs on a new thread for each press of the decrement button.
     */
    private Runnable deRunnable = new Runnable() {
        @Override
        public void run() {
            // Hold-to-repeat loop on a background thread. Each pass posts one tick to the
            // main-thread handler, which does the UI work. The loop runs until the button's
            // ACTION_UP or ACTION_CANCEL clears isNeedAdd.
            while (isNeedAdd) {
                // The tick goes to the main-looper handler because the views may only be changed
                // on the main thread.
                deuiHandler.sendEmptyMessage(0);
                // Monthly mode stops after one tick, so a press changes the month count by exactly
                // one and starts a single end-date request rather than one per loop pass.
                if(monthlyRadio.isChecked()){
                    break;
                }

                try {
                    // The delay is about 471 ms after the first tick and falls to 21 ms once the
                    // handler pins holdMinutes at 480; a negative result falls back to 50 ms.
                    int millis = 501 - holdMinutes;
                    if(millis < 0)
                        millis = 50;
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Main-thread half of the increment stepper. It mirrors deuiHandler but raises mClock, and
     * mClock has no upper cap here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeCalculatorResult result;
            if (timesText.getText().toString() != "") {
                if (temporaryRadio.isChecked()) {
                    mClock = mClock + 0.5F;
                    timesText.setText(String.valueOf(mClock));
                    result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), (int) (mClock * 60.0), PRICING_DEFAULT_TEMPORARY);
                    showResult(result);
                    holdMinutes += 30;
                    if (holdMinutes <= 480)
                        return;
                } else if (hourInDaysRadio.isChecked()) {
                    mClock = mClock + 0.5F;
                    timesText.setText(String.valueOf(mClock));
                    result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), (int) (mClock * 60.0), PRICING_DEFAULT_HOUR_IN_DAYS);
                    showResult(result);
                    holdMinutes += 30;
                    if (holdMinutes <= 480)
                        return;
                } else {
                    if (monthlyRadio.isChecked()) {
                        mClock = mClock + 1;
                        timesText.setText(String.valueOf((int)mClock));
                        getMonthlyEndDate();
                    }
                    return;
                }
                holdMinutes = 480;
            }
        }
    };

    /**
     * Background loop for the increment button, paced and stopped the same way as deRunnable.
     */
    private Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            while (isNeedAdd) {
                uiHandler.sendEmptyMessage(0);
                if(monthlyRadio.isChecked()){
                    break;
                }

                try {
                    int millis = 501 - holdMinutes;
                    if(millis < 0)
                        millis = 50;
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Asks CalculateMonthlyApi for the end of a monthly period that starts at midnight on the
     * start date and lasts the month count shown in timesText. A spinner dialog stays up until the
     * callback arrives.
     */
    private void getMonthlyEndDate() {
        // A new dialog is made for each call, so every monthly step shows its own dialog until its
        // response cancels it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("請稍等");
        progressDialog.setMessage("系統處理中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        CalculateMonthlyApi api = new CalculateMonthlyApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener_CalculateMonthly() {
            @Override
            public void onCompleted(CalculateMonthly payLoad) {
                // The server returns a date-time. A trailing " 23:59:59" or " 23:59" is removed so
                // that only the date fills the button, and the time buttons are set to cover whole
                // days.
                endDateButton.setText(payLoad.getDatetime().replace(" 23:59:59", "").replace(" 23:59", ""));
                startTimeButton.setText("00:00");
                endTimeButton.setText("23:59");

                progressDialog.cancel();
            }

            @Override
            public void onError(String code, String errorMsg) {
                // On failure the dialog is closed and the end date is cleared, so no stale end date
                // is saved with the new month count.
                endDateButton.setText("");
                progressDialog.cancel();
            }
        });
        // The month count is sent as the displayed text, which the monthly branches keep as a
        // whole number such as "3".
        api.execute(startDateButton.getText().toString() + " 00:00", timesText.getText().toString());
    }

    /**
     * Posts one pricing record as JSON to SetParkingPrice through MainActivity's request queue and
     * shows the activity's progress dialog until a reply arrives. The caller passes dates and
     * times already formatted. The description is read here from the edit box, and the parking
     * space id from the field set in onCreateView.
     */
    public void RegisterPricing(final String token, final String bookType, final String startDate, final String endDate, final String startTime, final String endTime, final int point, final int maxPoint, final String weekly, final String is_repeat) {

        String request_url = UparkingConst.DOMAIN + "main_api/SetParkingPrice.php";
        ((MainActivity) getActivity()).showProgressDialog();
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("activity", "SET PARKING PRICE");
            jsonRequest.put("token", token);
            jsonRequest.put("parking_space_id", parkingSpaceId);
            jsonRequest.put("book_type", bookType);
            jsonRequest.put("start_date", startDate);
            jsonRequest.put("end_date", endDate);
            jsonRequest.put("start_time", startTime);
            jsonRequest.put("end_time", endTime);
            jsonRequest.put("description", descriptionEdit.getText().toString());
            // point and m_ppl_daily_max_price carry the price and daily maximum exactly as read
            // from the money view.
            jsonRequest.put("point", point);
            jsonRequest.put("m_ppl_daily_max_price", maxPoint);
            jsonRequest.put("weekly", weekly);
            jsonRequest.put("is_repeat", is_repeat);
        } catch (JSONException e) {

        }

        // The listener branches on the response's result, success and systemCode fields.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, request_url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When result is "1", the chosen prices are saved to the LOGIN
                            // preferences, even when the server then reports an overlap.
                            if (response.getString("result").equals("1")) {
                                // The one-off and weekly modes (book type "1") store both the
                                // current and the daily maximum amount; the monthly type stores
                                // only its amount.
                                if (bookType == "1") {
                                    settings.edit().putInt("CURRENT_AMOUNT_V2", point).putInt("CURRENT_MAX_AMOUNT_V2", maxPoint).commit();
                                } else {
                                    settings.edit().putInt("MONTHLY_AMOUNT_V2", point).commit();
                                }
                                // When result is "1" and success is "0", the new period overlaps
                                // an existing one, so the form stays open. In any other case the
                                // fragment pops itself off the back stack.
                                if (response.has("success") && response.getString("success").equals("0")) {
                                    if (AddParkingPricingFragment.this.isVisible() && getActivity() != null) {
                                        ((MainActivity) getActivity()).mSnackbarMessage("新增空位時段失敗, 空位時段重疊");
                                    }
                                } else {
                                    if (AddParkingPricingFragment.this.isVisible() && getActivity() != null) {
                                        ((MainActivity) getActivity()).mSnackbarMessage("新增空位時段成功");
                                    }
                                    // getFragmentManager can return null once the fragment is
                                    // detached, hence the check.
                                    if (getFragmentManager() != null) getFragmentManager().popBackStack();
                                }
                            } else if (response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
                                if (AddParkingPricingFragment.this.isVisible()) {
                                    ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                }
                            } else {
                                if (AddParkingPricingFragment.this.isVisible() && getActivity() != null) {
                                    ((MainActivity) getActivity()).mSnackbarMessage("新增空位時段失敗: " + response.getString("description"));
                                }
                            }
                        } catch (JSONException jsonException) {
                            if (UparkingConst.DEBUG(getActivity())) {
                                jsonException.printStackTrace();
                            }
                        }
                        // The progress dialog is hidden after every parsed response, whatever the
                        // outcome, as long as the fragment is still attached.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is hidden and a connection dialog is
                // shown, both only while the fragment is visible and attached.
                if (AddParkingPricingFragment.this.isVisible()) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                        UparkingConst.dialogMessage(getActivity(), "網路異常", "請確認網路連線或wifi連線是否正常。", "確定", "", "0");
                    }
                }
            }
        });

        ((MainActivity) getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the server time and warns when the device clock differs from it by more than ten
     * minutes in either direction; the warning offers a button into system settings. Network
     * errors are ignored.
     */
    @SuppressLint("SimpleDateFormat")
    public void getServerTime() {
        String request_url = UparkingConst.DOMAIN + "select_api/GetTime.php";

        JSONObject jsonRequest = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, request_url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("1")) {
                                // Formatting now and parsing it back drops the seconds, so both
                                // sides are compared at minute precision.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String currentDateandTime = sdf.format(new Date());
                                try {
                                    Date date1 = sdf.parse(currentDateandTime);
                                    Date date2 = sdf.parse(response.getString("time"));
                                    Long diff = date1.getTime() - date2.getTime();
                                    // Ten minutes is 600000 ms. A device 15 minutes fast gives
                                    // diff = 900000 and triggers the warning; one 5 minutes slow
                                    // gives -300000 and does not.
                                    if (diff > 1000 * 60 * 10 || diff < -1000 * 60 * 10) {
                                        //你的手機時間與系統時間不符
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("您的手機時間與系統時間不符，請至手機設定調整");
                                        // The settings action sits on the negative button, which
                                        // is the button settingsClickListener reacts to.
                                        builder.setNegativeButton("前往設定", settingsClickListener);
                                        builder.show();
                                        if (AddParkingPricingFragment.this.isVisible() && getActivity() != null) {
                                            ((MainActivity) getActivity()).mSnackbarMessage("時間不符");
                                        }
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
                                    if (AddParkingPricingFragment.this.isVisible()) {
                                        ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                                    }
                                }
                            }
                        } catch (JSONException jsonException) {
                            if (UparkingConst.DEBUG(getActivity())) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ((MainActivity) getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Resets the four date and time buttons to a default one-off period: start now with seconds
     * cleared, a length of 2.0F * 60 = 120 minutes, as adjusted by TimeCalculator.
     */
    public void initTimeUI() {

        Calendar startDateTime = Calendar.getInstance();
        startDateTime.set(Calendar.SECOND, 0);
        TimeCalculatorResult result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateTime, 2.0F * 60, PRICING_DEFAULT_TEMPORARY);
        startDateButton.setText(result.resStartDateString);
        endDateButton.setText(result.resEndDateString);
        startTimeButton.setText(result.resStartTimeString);
        endTimeButton.setText(result.resEndTimeString);
    }

    /**
     * Reconfigures the form when the booking mode changes. Every layout is first reset to a base
     * state, then each mode shows its own rows, labels, stepper start value and price model. The
     * monthly branch returns early because it also removes the time-button listeners, which the
     * other two modes put back at the end.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        startTimeLayout.setVisibility(View.VISIBLE);
        endTimeLayout.setVisibility(View.VISIBLE);
        dayInWeekLayout.setVisibility(View.GONE);
        endDateLayout.setVisibility(View.GONE);
        hourInDaysEndTimeLayout.setVisibility(View.GONE);
        weeksLayout.setVisibility(View.GONE);

        // Weekly mode starts five minutes from now with a 2-hour window. showResult then fills the
        // buttons, the end-time label and the last-day description.
        if (hourInDaysRadio.isChecked()) {
            initTimeUI();
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            dayInWeekLayout.setVisibility(View.VISIBLE);
            hourInDaysEndTimeLayout.setVisibility(View.VISIBLE);
            weeksLayout.setVisibility(View.VISIBLE);
            price30MinText.setText("欲開放空位時段的時數(至少兩小時)");
            timeUnitText.setText("小時");
            endDateButton.setEnabled(true);
            endMonthlyText.setText("到時日期(可點擊滑動)");
            mClock = 2;
            timesText.setText(String.valueOf(2));
            Calendar startDateTime = Calendar.getInstance();
            startDateTime.add(Calendar.MINUTE, 5 );
            startDateTime.set(Calendar.SECOND, 0);
            TimeCalculatorResult result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateTime, 2.0F * 60, PRICING_DEFAULT_HOUR_IN_DAYS);
            showResult(result);
        } else if (monthlyRadio.isChecked()) {
            endMonthlyText.setText("到時日期");
            price30MinText.setText("欲開放月租時段的月數(至少一個月)");
            timeUnitText.setText("個月");
            // In this mode the server computes the end date, so its button is disabled.
            endDateButton.setEnabled(false);
            endDateLayout.setVisibility(View.VISIBLE);
            mClock = 1;
            // The period starts tomorrow. Only the start date from this calculation is used; the
            // end date comes later from getMonthlyEndDate.
            Calendar startDateTime = Calendar.getInstance();
            startDateTime.add(Calendar.DATE, 1);
            Calendar endDateTime = Calendar.getInstance();
            endDateTime.add(Calendar.MONTH, 1);
            TimeCalculatorResult result = new TimeCalculator().calculator(startDateTime, endDateTime, PARKING_PERIOD_TEMPORARY);
            startDateButton.setText(result.resStartDateString);

            timesText.setText(String.valueOf((int) mClock));
            // Passes 1002, the same code the submit handler sends as the monthly book type; the
            // hourly modes pass 1 below.
            moneyView.init(1002);
            getMonthlyEndDate();
            // Times are fixed at 00:00 to 23:59 in this mode, so the time buttons stop opening
            // pickers.
            startTimeButton.setOnClickListener(null);
            endTimeButton.setOnClickListener(null);
            return;
        } else if (temporaryRadio.isChecked()) {
            initTimeUI();
            price30MinText.setText("欲開放空位時段的時數(至少兩小時)");
            timeUnitText.setText("小時");
            endDateButton.setEnabled(true);
            endMonthlyText.setText("到時日期(可點擊滑動)");
            mClock = 2;
            timesText.setText(String.valueOf(2));
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
        } else {
            // With no mode checked, the form is left in the reset state above.
            return;
        }
        moneyView.init(1);
        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
    }

    /**
     * Opens a date or time picker for whichever of the four buttons was tapped, seeded from that
     * button's current text, and recomputes the period when the user picks a value.
     */
    @Override
    public void onClick(View v) {
        SimpleDateFormat sdf;
        Calendar currentTime;
        if (v.getId() == R.id.txtStartTime) {
            currentTime = Calendar.getInstance();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // If the text can't be parsed, the picker opens at the current time instead.
                currentTime.setTime(sdf.parse(startDateButton.getText().toString() + " " + startTimeButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    // Only hour and minute are taken from this Calendar; its date is today's and
                    // the HH:mm format drops it.
                    Calendar newTime = Calendar.getInstance();
                    newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newTime.set(Calendar.MINUTE, minute);
                    startTimeButton.setText(sdf.format(newTime.getTime()));
                    TimeCalculatorResult result;
                    if (temporaryRadio.isChecked()) {
                        // Changing the start keeps the current length (timesText hours times 60
                        // minutes), so the end moves with the start.
                        result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_TEMPORARY);
                    } else if (hourInDaysRadio.isChecked()) {
                        result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_HOUR_IN_DAYS);
                    } else {
                        return;
                    }
                    showResult(result);
                }
            }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true);
            mTimePicker.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mTimePicker.show();
        } else if (v.getId() == R.id.txtEndTime) {
            currentTime = Calendar.getInstance();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                currentTime.setTime(sdf.parse(endDateButton.getText().toString() + " " + endTimeButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Calendar newTime = Calendar.getInstance();
                    newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newTime.set(Calendar.MINUTE, minute);
                    endTimeButton.setText(sdf.format(newTime.getTime()));
                    if (temporaryRadio.isChecked()) {
                        // Changing the end recomputes the length from the start and the end, but
                        // only in one-off mode. In weekly mode the picked end time is only
                        // displayed.
                        TimeCalculatorResult result = new TimeCalculator().calculator(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), endDateButton.getText().toString() + " " + endTimeButton.getText().toString(), PRICING_DEFAULT_TEMPORARY);
                        showResult(result);
                    }
                }
            }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true);
            mTimePicker.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mTimePicker.show();
        } else if (v.getId() == R.id.txtStartDate) {
            currentTime = Calendar.getInstance();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                currentTime.setTime(sdf.parse(startDateButton.getText().toString() + " " + startTimeButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(Calendar.YEAR, year);
                    newDate.set(Calendar.MONTH, monthOfYear);
                    newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is set
                    // directly.
                    startDateButton.setText(sdf.format(newDate.getTime()));
                    TimeCalculatorResult result;
                    if (temporaryRadio.isChecked()) {
                        result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_TEMPORARY);
                    } else if (hourInDaysRadio.isChecked()) {
                        result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_HOUR_IN_DAYS);
                    } else if (monthlyRadio.isChecked()) {
                        // In monthly mode a new start date needs a new end date from the server,
                        // so the local calculation is skipped.
                        getMonthlyEndDate();
                        return;
                    } else {
                        return;
                    }
                    showResult(result);
                }
            }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            datePickerDialog.show();
        } else if (v.getId() == R.id.txtEndDate) {
            currentTime = Calendar.getInstance();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                currentTime.setTime(sdf.parse(endDateButton.getText().toString() + " " + endTimeButton.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(Calendar.YEAR, year);
                    newDate.set(Calendar.MONTH, monthOfYear);
                    newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    endDateButton.setText(sdf.format(newDate.getTime()));
                    if (temporaryRadio.isChecked()) {
                        TimeCalculatorResult result = new TimeCalculator().calculator(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), endDateButton.getText().toString() + " " + endTimeButton.getText().toString(), PRICING_DEFAULT_TEMPORARY);
                        showResult(result);
                    }
                }
            }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            // The end-date picker opens only in one-off mode. Weekly mode takes its end date from
            // the week count, and monthly mode from the server.
            if (temporaryRadio.isChecked())
                datePickerDialog.show();
        }
    }

    private View inflatedView;

    /**
     * Inflates the form, binds the views, wires the listeners and loads the parking space passed
     * in the arguments ("pks_id" and the JSON under "pks"). The radio group listener is attached
     * before the place type can check the monthly radio, so that check also runs onCheckedChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // memberInfo is captured by the submit listener, which reads its token again on each tap.
        token = memberInfo.getToken();

        inflatedView = inflater.inflate(R.layout.add_parkingspace_pricing_layout, null);
        moneyView = inflatedView.findViewById(R.id.customMoneyView);
        incrementButton = (Button)inflatedView.findViewById(R.id.btn_increment);
        decrementButton = (Button)inflatedView.findViewById(R.id.btn_decrement);
        hourInDaysIncrementButton = (Button)inflatedView.findViewById(R.id.btn_incrementForHourInDays);
        hourInDaysDecrementButton = (Button)inflatedView.findViewById(R.id.btn_decrementForHourInDays);
        timesText = (TextView)inflatedView.findViewById(R.id.m_tv_times);
        hourInDaysEndTimeText = (TextView)inflatedView.findViewById(R.id.txtEndTimeForHourInDays);
        startDateButton = (Button) inflatedView.findViewById(R.id.txtStartDate);
        endDateButton = (Button) inflatedView.findViewById(R.id.txtEndDate);
        startTimeButton = (Button) inflatedView.findViewById(R.id.txtStartTime);
        endTimeButton = (Button) inflatedView.findViewById(R.id.txtEndTime);
        startTimeLayout = (LinearLayout) inflatedView.findViewById(R.id.txtStartTimeLayout);
        endTimeLayout = (LinearLayout) inflatedView.findViewById(R.id.txtEndTimeLayout);
        descriptionEdit = (EditText) inflatedView.findViewById(R.id.txtPricingDescription);
        endMonthlyText = (TextView) inflatedView.findViewById(R.id.txtEndMonthly);
        monthlyRadio = (RadioButton) inflatedView.findViewById(R.id.rdMonthly);
        hourInDaysRadio = (RadioButton) inflatedView.findViewById(R.id.rdHourInDays);
        temporaryRadio = (RadioButton) inflatedView.findViewById(R.id.rdTemporary);
        bookTypeGroup = (RadioGroup) inflatedView.findViewById(R.id.rgBookType);
        bookTypeGroup.setOnCheckedChangeListener(this);
        price30MinText = inflatedView.findViewById(R.id.txt30minPrice);
        timeUnitText = inflatedView.findViewById(R.id.txtTimeUnit);

        TextView peroidText30min = inflatedView.findViewById(R.id.txtPeroidForHourInDays);

        pricingTypeAdapter = new ArrayAdapter<String>(inflatedView.getContext(), R.layout.add_parkingspace_spinner, getResources().getStringArray(R.array.pricing_type));
        pricingTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        endDateLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayoutEndDT);
        hourInDaysEndTimeLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayoutEndTimeForHourInDays);
        dayInWeekLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayoutDayInWeek);
        weeksLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayoutWeeksForHourInDays);
        hourInDaysDescText = (TextView) inflatedView.findViewById(R.id.txtHourInDaysDesc);
        hourInDaysTimesText = (TextView) inflatedView.findViewById(R.id.m_tv_timesForHourInDays);
        mondayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckMonday);
        tuesdayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckTuesday);
        wednesdayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckWednesday);
        thursdayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckThursday);
        fridayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckFriday);
        saturdayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckSaturday);
        sundayToggle = (ToggleButton) inflatedView.findViewById(R.id.ckSunday);
        hourInDaysEndTimeLayout.setVisibility(View.GONE);
        dayInWeekLayout.setVisibility(View.GONE);
        weeksLayout.setVisibility(View.GONE);
        hourInDaysDescText.setVisibility(View.GONE);
        // The weekly mode's week count starts at 1, and its decrement button never goes below 1.
        hourInDaysTimesText.setText("1");

        addPricingButton = (Button) inflatedView.findViewById(R.id.btnAddPricing);
        addPricingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                token = memberInfo.getToken();

                // One-off and weekly modes both send book type "1" and monthly sends "1002"; "0"
                // is sent only when no mode is checked. Preferences and token are re-read on every
                // submit.
                String bookType;
                String is_repeat = "0";
                String weekly = "0000000";
                if(temporaryRadio.isChecked()){
                    bookType = "1";
                }else if(monthlyRadio.isChecked()){
                    bookType = "1002";
                }else if(hourInDaysRadio.isChecked()){
                    bookType = "1";
                }else{
                    bookType = "0";
                }

                // The price and daily maximum come from the money view, whose model was chosen by
                // init when the mode was set.
                int point = moneyView.getCurrentAmount();
                int maxPoint = moneyView.getMaxAmount();

                Calendar startDateTime = null;
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                int weekCount = 0;
                if(hourInDaysRadio.isChecked()){
                    // At least one weekday is required. If none is ticked, Monday is ticked for
                    // the user and the submit stops, so a second tap sends it.
                    if (!mondayToggle.isChecked() && !tuesdayToggle.isChecked() && !wednesdayToggle.isChecked() && !thursdayToggle.isChecked() && !fridayToggle.isChecked() && !saturdayToggle.isChecked() && !sundayToggle.isChecked()) {
                        mondayToggle.setChecked(true);
                        if (AddParkingPricingFragment.this.isVisible() && getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage("至少要勾選一天開放空位時段");
                        }
                        return;
                    }

                    // The flags are cleared on every submit so that days unticked since the last
                    // attempt don't carry over.
                    mondayFlag = 0; tuesdayFlag = 0; wednesdayFlag = 0; thursdayFlag = 0; fridayFlag = 0; saturdayFlag = 0; sundayFlag = 0;
                    // The week count is at least 1, so the walk covers at least seven consecutive
                    // days, and every ticked weekday is met and flagged.
                    weekCount = Integer.parseInt(hourInDaysTimesText.getText().toString()) * 7;
                    for(int i=0; i<weekCount; i++){
                        try {
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            startDateTime = Calendar.getInstance();
                            startDateTime.setTime(sdf.parse(startDateButton.getText().toString() + " " + startTimeButton.getText().toString()));
                            startDateTime.set(Calendar.SECOND, 0);
                            // Each pass re-parses the start and adds i days. After the loop,
                            // startDateTime holds the last day, start plus weekCount - 1 days,
                            // which becomes the end date.
                            startDateTime.add(Calendar.DATE, i);
                            if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && sundayToggle.isChecked()) {
                                // Sunday takes the leftmost digit, followed by Monday through
                                // Saturday.
                                sundayFlag = (1000000);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && mondayToggle.isChecked()) {
                                mondayFlag = (100000);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && tuesdayToggle.isChecked()) {
                                tuesdayFlag = (10000);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && wednesdayToggle.isChecked()) {
                                wednesdayFlag = (1000);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && thursdayToggle.isChecked()) {
                                thursdayFlag = (100);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && fridayToggle.isChecked()) {
                                fridayFlag = (10);
                            } else if (startDateTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && saturdayToggle.isChecked()) {
                                saturdayFlag = (1);
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }

                    sdf = new SimpleDateFormat("yyyy-MM-dd");

                    dayMask = mondayFlag + tuesdayFlag + wednesdayFlag + thursdayFlag + fridayFlag + saturdayFlag + sundayFlag;
                    // With Monday and Friday ticked, 100000 + 10 = 100010 is padded to "0100010";
                    // Sunday alone gives "1000000".
                    weekly = String.format("%07d", dayMask);
                    // Weekly mode sends the daily window's end time from the end-time label and
                    // marks the record as repeating.
                    RegisterPricing(token, bookType, startDateButton.getText().toString(), sdf.format(startDateTime.getTime()), UparkingConst.checkTimeFormat(startTimeButton.getText().toString(), true), UparkingConst.checkTimeFormat(hourInDaysEndTimeText.getText().toString(), false), point, maxPoint, weekly, "1");
                }else{
                    // The other modes send the end-date and end-time buttons as they stand, with
                    // weekly "0000000" and no repeat.
                    RegisterPricing(token, bookType, startDateButton.getText().toString(), endDateButton.getText().toString(), UparkingConst.checkTimeFormat(startTimeButton.getText().toString(), true), UparkingConst.checkTimeFormat(endTimeButton.getText().toString(), false), point, maxPoint, weekly, is_repeat);
                }
            }
        });

        getServerTime();

        Bundle args = getArguments();

        // Id of the parking space that the new period belongs to, sent as parking_space_id.
        parkingSpaceId = args.getString("pks_id", "");

        Gson gson = new Gson();
        String data = args.getString("pks", "{}");
        Pkspace_data parkingSpaceData;
        parkingSpaceData = gson.fromJson(data, Pkspace_data.class);


        if(parkingSpaceData != null) {
            // Place types "1" and "21" allow all three modes. Any other type allows only monthly,
            // which is checked here.
            if (parkingSpaceData.getM_pk_place_type().equals("1") || parkingSpaceData.getM_pk_place_type().equals("21")) {
                temporaryRadio.setVisibility(View.VISIBLE);
                monthlyRadio.setVisibility(View.VISIBLE);
                hourInDaysRadio.setVisibility(View.VISIBLE);
            } else {
                temporaryRadio.setVisibility(View.GONE);
                monthlyRadio.setVisibility(View.VISIBLE);
                monthlyRadio.setChecked(true);
                hourInDaysRadio.setVisibility(View.GONE);
            }
        }

        // The buttons take no keyboard input; their values come only from the pickers and the
        // stepper.
        startDateButton.setInputType(InputType.TYPE_NULL);
        endDateButton.setInputType(InputType.TYPE_NULL);
        startTimeButton.setInputType(InputType.TYPE_NULL);
        endTimeButton.setInputType(InputType.TYPE_NULL);

        // Every touch event reloads mClock from the displayed text. A press starts a new
        // addRunnable thread; a lift or cancel stops it by clearing isNeedAdd and resets the ramp.
        // Returning false lets the button also handle the event in the usual way.
        incrementButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                mClock = Float.parseFloat(timesText.getText().toString());

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    isNeedAdd = true;
                    new Thread(addRunnable).start();
                } else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdMinutes = 0;
                    isNeedAdd = false;
                }
                return false;
            }
        });

        // The same press-and-hold handling for decrement, driving deRunnable.
        decrementButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                mClock = Float.parseFloat(timesText.getText().toString());
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    isNeedAdd = true;
                    new Thread(deRunnable).start();
                } else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    holdMinutes = 0;
                    isNeedAdd = false;
                }
                return false;
            }
        });


        // The week-count stepper acts once per lift, with no hold-repeat, and stops at 1. It then
        // recomputes so that the last-day text follows the new count.
        hourInDaysDecrementButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                int preTimes = Integer.parseInt(hourInDaysTimesText.getText().toString());
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if(preTimes <= 1){
                        return false;
                    }
                    preTimes = preTimes-1;
                    hourInDaysTimesText.setText(String.valueOf(preTimes));
                    TimeCalculatorResult result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_HOUR_IN_DAYS);
                    showResult(result);
                }
                return false;
            }
        });
        // The week count has no upper limit here.
        hourInDaysIncrementButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                int preTimes = Integer.parseInt(hourInDaysTimesText.getText().toString());
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    preTimes = preTimes+1;
                    hourInDaysTimesText.setText(String.valueOf(preTimes));
                    TimeCalculatorResult result = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(startDateButton.getText().toString() + " " + startTimeButton.getText().toString(), Float.parseFloat(timesText.getText().toString()) * 60, PRICING_DEFAULT_HOUR_IN_DAYS);
                    showResult(result);
                }
                return false;
            }
        });

        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);

        ((MainActivity) this.getActivity()).updateToolBarTitle("車位管理 - 新增空位時段");
        // Fills the date and time buttons with the default one-off period once the views and
        // listeners are ready.
        initTimeUI();

        // The negative button's which value is -2 (DialogInterface.BUTTON_NEGATIVE); that button
        // opens the system settings screen.
        settingsClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -2) {
                    Intent sp = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(sp);
                }
            }
        };
        return inflatedView;
    }

    @Override
    public void onPause() {
        super.onPause();
        moneyView.init(1);//把點數顯示為一點
    }

    /**
     * Central sink for TimeCalculator results. It shows a snackbar when the start is before now,
     * the period is under 2 hours or a weekly window crosses midnight. It then writes the result
     * into the buttons and the stepper text, even when one of those errors is reported.
     */
    public void showResult(TimeCalculatorResult result) {
        if(result.timeErrorResult == BEFORE_NOW){
            if (AddParkingPricingFragment.this.isVisible() && AddParkingPricingFragment.this.getActivity() != null) {
                ((MainActivity) AddParkingPricingFragment.this.getActivity()).mSnackbarMessage("請選擇現在之後的時間");
            }
        }else if(result.timeErrorResult == LESS_THAN_MIN_PARKING_PERIOD){
            if (AddParkingPricingFragment.this.isVisible() && AddParkingPricingFragment.this.getActivity() != null) {
                ((MainActivity) AddParkingPricingFragment.this.getActivity()).mSnackbarMessage("建立空位時段至少需2.0小時以上");
            }
        }else if(result.timeErrorResult == HOUR_IN_DAYS_CROSS_DAY){
            if (AddParkingPricingFragment.this.isVisible() && AddParkingPricingFragment.this.getActivity() != null) {
                ((MainActivity) AddParkingPricingFragment.this.getActivity()).mSnackbarMessage("建立分時日租空位時段時不可跨日");
            }
        }
        startDateButton.setText(result.resStartDateString);
        endDateButton.setText(result.resEndDateString);
        startTimeButton.setText(result.resStartTimeString);
        endTimeButton.setText(result.resEndTimeString);
        // Weekly mode shows the window's end time in its own label, and the submit handler reads
        // it from there.
        hourInDaysEndTimeText.setText(result.resEndTimeString);
        // The stepper text is rewritten from the computed length to one decimal, for example 2.5
        // hours as "2.5". The touch handlers read mClock from this text next time.
        timesText.setText(String.valueOf(String.format("%.1f", result.period_hour)));

        try {
            Calendar startDateTime = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The last open day combines the start date, the end time, and the week count times
            // seven days, less one. With 2 weeks, 13 days are added.
            startDateTime.setTime(sdf.parse(result.resStartDateString + " " + result.resEndTimeString));
            startDateTime.add(Calendar.DATE, Integer.parseInt(hourInDaysTimesText.getText().toString()) * 7 - 1);
            hourInDaysDescText.setVisibility(View.VISIBLE);
            hourInDaysDescText.setText("開放空位時段最後一天為:" + sdf.format(startDateTime.getTime()));
        }catch (ParseException e){
            // If the dates can't be parsed, the last-day line is hidden.
            hourInDaysDescText.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
