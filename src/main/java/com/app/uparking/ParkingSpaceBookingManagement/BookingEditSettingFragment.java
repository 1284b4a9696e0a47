/*
 * Lets the user edit a parking booking's period, either hourly (temporary mode) or by the month
 * (monthly mode). onCreateView copies the arguments into fields, init looks up the views and fills
 * the start and end fields, and initOnclickListener wires the plus and minus buttons. Holding a
 * button starts a worker thread that posts messages to a main-thread handler; the handler steps
 * mClock and recomputes the end. In temporary mode the end is computed locally as start plus
 * mClock hours; in monthly mode the end date comes from CalculateMonthlyApi. Saving pops the back
 * stack and passes the fields, booking type and duration to the callback.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.app.uparking.API.CalculateMonthly.CalculateMonthly;
import com.app.uparking.API.CalculateMonthlyApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_CalculateMonthly;
import com.app.uparking.CALLBACK_LISTENER.BookingEditSettingCallback;
import com.app.uparking.R;
import com.app.uparking.TimeCalculator.CALCULATOR_TIME_TYPE;
import com.app.uparking.TimeCalculator.TimeCalculator;
import com.app.uparking.TimeCalculator.TimeCalculatorResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookingEditSettingFragment extends Fragment implements View.OnClickListener
{
    private View view;
    private Button btn_increment,btn_decrement;
    private TextView m_tv_time,txtUnit;
    private Button txtBookingSettingStartDate,txtBookingSettingEndDate;
    private Button txtBookingSettingStartTime,txtBookingSettingEndTime;
    private Button btnSaveSetting,currentDateEditText,currentTimeEditText;
    /**
     * Shared between the touch listeners and the worker threads: set true on ACTION_DOWN and false
     * on ACTION_UP or ACTION_CANCEL, and each runnable loop keeps going while it stays true.
     */
    private boolean isNeedAdd = false;
    private ImageView img_Back;
    /**
     * Both flags are read from the arguments. If both are false, the handlers leave mClock
     * unchanged and displayMadd writes nothing.
     */
    private boolean mTemporary = false, mMonthly = false;
    /**
     * Booking length: hours in temporary mode, stepped by 0.5, or months in monthly mode, stepped
     * by 1. The 0.5 default is kept only when the arguments carry no "mClock" value.
     */
    private float mClock = (float) 0.5;
    private LinearLayout txtbookingSettingStartTimeLayout,txtbookingSettingEndTimeLayout;
    private String m_pk_id = "";
    /**
     * init sets this to "1002" in monthly mode and "1" otherwise; it is passed unchanged to the
     * callback on save.
     */
    private String booking_type = "1";
    /**
     * The four booking_* strings come from the arguments, defaulting to "". autoadjustTime reads
     * them to fill the period fields in the non-monthly branch.
     */
    private String booking_start_date;
    private String booking_start_time;
    private String booking_end_date;
    private String booking_end_time;
    BookingEditSettingCallback callback;
    private Bundle bundle;
    /**
     * Gives the picker dialogs their starting value when a field's text cannot be parsed; it is
     * captured when the fragment is constructed.
     */
    Calendar defaultCalendar = Calendar.getInstance();


    public BookingEditSettingFragment(){
    }

    /**
     * The callback is held only in this field and is not written into the arguments. An instance
     * made through the no-argument constructor has a null callback, so saving then skips the
     * callback call.
     */
    @SuppressLint("ValidFragment")
    public BookingEditSettingFragment(BookingEditSettingCallback callback){
        this.callback=callback;
    }

    /**
     * Runs on a worker thread and posts one message to uiHandler, then sleeps 150 ms, repeating
     * while the button is held. Holding for about one second sends roughly seven steps, so 1.0
     * hours grows to about 4.5. In monthly mode it breaks after the first message, so each press
     * adds exactly one month.
     */
    private Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            while (isNeedAdd){
                uiHandler.sendEmptyMessage(0);

                if(mMonthly){
                    break;
                }


                try{
                    Thread.sleep(150);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Mirror of addRunnable for the minus button: it posts to deuiHandler, stops after one message
     * in monthly mode, and otherwise repeats every 150 ms while the button is held.
     */
    private Runnable deRunnable = new Runnable() {
        @Override
        public void run() {
            while (isNeedAdd){
                deuiHandler.sendEmptyMessage(0);

                if(mMonthly){
                    break;
                }

                try{
                    Thread.sleep(150);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Bound to the main looper, so mClock and the views are changed on the UI thread even though
     * the worker thread sends the messages. Temporary mode stops at 0.5 (for example 1.5 → 1.0 →
     * 0.5, then stays), and monthly mode stops at 1.
     */
    private Handler deuiHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(m_tv_time.getText().toString() != ""){
                if(mTemporary){
                    if(mClock != 0.5f){
                        mClock -= 0.5f;
                    }
                }else if(mMonthly){
                    if(mClock != 1){
                        mClock -= 1;
                    }
                }
                displayMadd(mClock);
                AdjustmentTimer(mClock);
            }
        }
    };
    /**
     * Same path as deuiHandler but with no upper limit: each message adds 0.5 hour or 1 month,
     * then redraws and recomputes the end.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(m_tv_time.getText().toString() != ""){
                if(mTemporary){
                    mClock += 0.5f;
                }else if(mMonthly){
                    mClock += 1;
                }
                displayMadd(mClock);
                AdjustmentTimer(mClock);
            }
        }
    };

    /**
     * Monthly mode shows the whole number of months, and every change starts a new end-date
     * request. Temporary mode shows the float, e.g. "1.5".
     */
    private void displayMadd(float f)
    {
        if(mMonthly){
            m_tv_time.setText(String.valueOf((int) f));
            getMonthlyEndDate();
        }
        else if(mTemporary){
            m_tv_time.setText(String.valueOf(f));
        }


    }
    /**
     * Shows a spinner while the request runs. It sends the start date with " 00:00" appended and
     * the month count taken from m_tv_time, so the count text must be set before this call. On
     * success a trailing " 23:59:59" or " 23:59" is stripped from the returned datetime, leaving
     * only its date, and the times become 00:00 and 23:59. On error the end date is cleared.
     */
    private void getMonthlyEndDate(){
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("請稍等");
        dialog.setMessage("系統處理中...");
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        CalculateMonthlyApi api=new CalculateMonthlyApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener_CalculateMonthly() {
            @Override
            public void onCompleted(CalculateMonthly calculateMonthly) {
                txtBookingSettingEndDate.setText(calculateMonthly.getDatetime().replace(" 23:59:59","").replace(" 23:59",""));
                txtBookingSettingStartTime.setText("00:00");
                txtBookingSettingEndTime.setText("23:59");
                dialog.cancel();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                txtBookingSettingEndDate.setText("");
                dialog.cancel();
            }
        });
        api.execute(txtBookingSettingStartDate.getText().toString() + " 00:00", m_tv_time.getText().toString());
    }
    /**
     * The duration is stored as a double and read back as a float in onCreateView. The callback is
     * passed to the constructor rather than put in the arguments.
     */
    public static BookingEditSettingFragment newInstance(boolean is_booking_type_gov, String m_pk_id,BookingEditSettingCallback bookingEditSettingFragment_TO_FragBookingMonthly
            ,boolean mTemporary, boolean mMonthly,float f,String startDate,String startTime,String endDate,String endTime)
    {
        BookingEditSettingFragment fragment = new BookingEditSettingFragment(bookingEditSettingFragment_TO_FragBookingMonthly);
        Bundle args = new Bundle();
        args.putBoolean("is_booking_type_gov", is_booking_type_gov);
        args.putBoolean("mTemporary",mTemporary);
        args.putBoolean("mMonthly",mMonthly);
        args.putString("m_pk_id",m_pk_id);
        args.putString("booking_start_date",startDate);
        args.putString("booking_start_time",startTime);
        args.putString("booking_end_date",endDate);
        args.putString("booking_end_time",endTime);
        args.putDouble("mClock",f);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes into whichever button onClick stored in currentDateEditText, keeping today's time of
     * day, then recomputes the end from the new start.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            updateLabel(cal);
            AdjustmentTimer(mClock);
            BookingEditSettingFragment.this.view.requestFocus();
        }
    };
    /**
     * Only the hour and minute matter, because updateLabel2 formats HH:mm and ignores the date
     * part of this calendar.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            updateLabel2(cal);
            AdjustmentTimer(mClock);
            BookingEditSettingFragment.this.view.requestFocus();
        }
    };

    /**
     * Formats as yyyy-MM-dd, the pattern that AdjustmentTimer and getMonthlyEndDate parse. In
     * monthly mode a new start date also starts a new end-date request.
     */
    private void updateLabel(Calendar cal) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        currentDateEditText.setText(sdf.format(cal.getTime()));
        view.setFocusableInTouchMode(true);

        if(mMonthly){
            getMonthlyEndDate();
        }
    }
    private void updateLabel2(Calendar cal ) {
        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        currentTimeEditText.setText(sdf.format(cal.getTime()));
        view.setFocusableInTouchMode(true);
    }

    /**
     * Used in temporary mode only. It parses start date and time, adds f hours as minutes, and
     * splits the result into date (chars 0–10) and time (chars 11–16). For example, a 22:30 start
     * with f = 2.5 adds 150 minutes, giving 01:00 with the end date rolled to the next day. A
     * parse failure, such as an empty field, leaves the end fields as they were.
     */
    public void AdjustmentTimer(float f){
        if(mTemporary){
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
           try{
               Date startDAte = SDF.parse(txtBookingSettingStartDate.getText().toString() + " " + txtBookingSettingStartTime.getText().toString());
               Calendar calStart = Calendar.getInstance();
               calStart.setTime(startDAte);
               // The cast truncates, but f changes in steps of 0.5, so the added minutes are
               // multiples of 30.
               calStart.add(Calendar.MINUTE, (int)(f * 60));
               String testEndDate = SDF.format(calStart.getTime());
               txtBookingSettingEndDate.setText(testEndDate.substring(0,10));
               txtBookingSettingEndTime.setText(testEndDate.substring(11,16));
           }catch (ParseException e){
               e.printStackTrace();
           }

        }
    }

    /**
     * Fills all four fields from the arguments, then replaces them with the start and end strings
     * that TimeCalculator returns for the parsed pair. If either pair fails to parse, the raw
     * argument text stays in the fields.
     */
    public void autoadjustTime(){
        try{
            txtBookingSettingStartDate.setText(booking_start_date);
            txtBookingSettingEndDate.setText(booking_end_date);
            txtBookingSettingStartTime.setText(booking_start_time);
            txtBookingSettingEndTime.setText(booking_end_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(sdf.parse(txtBookingSettingStartDate.getText().toString() + " " + txtBookingSettingStartTime.getText().toString()));

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(sdf.parse(txtBookingSettingEndDate.getText().toString() + " " + txtBookingSettingEndTime.getText().toString()));

            TimeCalculator calculator = new TimeCalculator();
            TimeCalculatorResult result = calculator.calculator(startCal,endCal, CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);
            txtBookingSettingStartDate.setText(result.resStartDateString);
            txtBookingSettingEndDate.setText(result.resEndDateString);
            txtBookingSettingStartTime.setText(result.resStartTimeString);
            txtBookingSettingEndTime.setText(result.resEndTimeString);

        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * Must run after the arguments are read, because the mode flags and mClock choose which branch
     * fills the fields.
     */
    public void init(View view)
    {
        //TextView
        m_tv_time = view.findViewById(R.id.m_tv_time);
        txtUnit = view.findViewById(R.id.txtUnit);

        //Button
        txtBookingSettingStartDate =view.findViewById(R.id.txtbookingSettingStartDate);
        txtBookingSettingEndDate = view.findViewById(R.id.txtbookingSettingEndDate);
        txtBookingSettingStartTime =view.findViewById(R.id.txtBookingSettingStartTime);
        txtBookingSettingEndTime = view.findViewById(R.id.txtBookingSettingEndTime);

        //加、減按鈕
        btn_increment = view.findViewById(R.id.btn_increment);
        btn_decrement = view.findViewById(R.id.btn_decrement);

        btnSaveSetting= view.findViewById(R.id.btnSaveSetting);

        txtbookingSettingStartTimeLayout = view.findViewById(R.id.txtbookingSettingStartTimeLayout);
        txtbookingSettingEndTimeLayout = view.findViewById(R.id.txtbookingSettingEndTimeLayout);

        img_Back = view.findViewById(R.id.image_back);
        {
            //不開啟鍵盤
            txtBookingSettingStartDate.setInputType(InputType.TYPE_NULL);
            txtBookingSettingEndDate.setInputType(InputType.TYPE_NULL);
            txtBookingSettingStartTime.setInputType(InputType.TYPE_NULL);
            txtBookingSettingEndTime.setInputType(InputType.TYPE_NULL);

            // Only the start date and start time get click listeners that open pickers. The end
            // fields are written by AdjustmentTimer or the monthly request.
            txtBookingSettingStartDate.setClickable(true);
            txtBookingSettingEndDate.setClickable(true);


            //設置監聽器
            txtBookingSettingStartDate.setOnClickListener(this);
            txtBookingSettingStartTime.setOnClickListener(this);
            btnSaveSetting.setOnClickListener(this);
            img_Back.setOnClickListener(this);
        }

        // The start date is the first date TimeCalculator returns for tomorrow through one month
        // ahead. The time rows are hidden because the monthly request fixes the times at 00:00 and
        // 23:59.
        if(mMonthly)
        {
            booking_type = "1002";
            txtUnit.setText("個月");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar cal = Calendar.getInstance(); // creates calendar
            cal.add(Calendar.DATE, 1);

            Calendar oneMonth = Calendar.getInstance();
            oneMonth.add(Calendar.MONTH, 1);

            TimeCalculator timeCalculator = new TimeCalculator();
            TimeCalculatorResult result = timeCalculator.calculator(cal,oneMonth, CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);
            txtBookingSettingStartDate.setText(result.resStartDateString);


            txtbookingSettingStartTimeLayout.setVisibility(View.GONE);
            txtbookingSettingEndTimeLayout.setVisibility(View.GONE);
            displayMadd(mClock);
            AdjustmentTimer(mClock);

            getMonthlyEndDate();
        }
        else
        {
            // autoadjustTime must run first so the start fields are filled. AdjustmentTimer then
            // replaces the end from the arguments with start plus mClock hours.
            booking_type = "1";
            autoadjustTime();

            txtUnit.setText("小時");
            displayMadd(mClock);
            AdjustmentTimer(mClock);

            txtbookingSettingStartTimeLayout.setVisibility(View.VISIBLE);
            txtbookingSettingEndTimeLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each listener returns false, so the touch event still reaches the button's own handling.
     */
    public void initOnclickListener()
    {
        btn_increment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In temporary mode it redraws the current value right away. The runnable then
                // posts the first increment immediately, before its first sleep.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){//按下事件
                    isNeedAdd = true;
                    if(!mMonthly){
                        displayMadd(mClock);
                        AdjustmentTimer(mClock);
                    }
                    // Every press starts a new thread, which ends once isNeedAdd turns false or
                    // after one step in monthly mode.
                    new Thread(addRunnable).start();
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){//抬起事件
                    isNeedAdd = false;
                }
                return false;
            }
        });

        btn_decrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Unlike the plus button, this does not redraw on press; the first decrement is
                // posted at once by deRunnable.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){//按下事件
                    isNeedAdd = true;
                    new Thread(deRunnable).start();
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){//抬起事件
                    isNeedAdd = false;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtbookingSettingStartDate:
                // The target button is stored before the dialog opens because dateSetListener
                // writes to currentDateEditText when a date is chosen.
                currentDateEditText = txtBookingSettingStartDate;
                DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                DatePickerDialog dpd;
                try{
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(formatDate.parse(currentDateEditText.getText().toString()));
                    dpd = new DatePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }catch (ParseException e){
                    // Reached when the field text is not yyyy-MM-dd, for example an empty field
                    // after a failed monthly request.
                    dpd = new DatePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog, dateSetListener, defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DAY_OF_MONTH));
                }
                // Makes the Holo dialog's window background transparent.
                dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dpd.show();
                break;
            case R.id.txtBookingSettingStartTime:
                // Stored for timePickerListener in the same way as the date target. The picker
                // uses the 24-hour format to match HH:mm.
                currentTimeEditText = txtBookingSettingStartTime;
                TimePickerDialog tpd;
                DateFormat formatTime = new SimpleDateFormat("HH:mm");
                try{
                    Calendar timeCal = Calendar.getInstance();
                    timeCal.setTime(formatTime.parse(currentTimeEditText.getText().toString()));
                    tpd = new TimePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog, timePickerListener, timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE), true);
                }catch (ParseException e){
                    tpd = new TimePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog, timePickerListener, defaultCalendar.get(Calendar.HOUR_OF_DAY), defaultCalendar.get(Calendar.MINUTE), true);
                }
                tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                tpd.show();
                break;
            case R.id.btnSaveSetting:

                 // popBackStack is asynchronous, so the views are still readable when the callback
                 // below runs.
                 if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }

                if(callback!=null){
                    // Sends the displayed strings with booking_type and the current mClock, so the
                    // receiver gets what the user sees, including an end date cleared by a failed
                    // monthly request.
                    callback.onComplete(txtBookingSettingStartDate.getText().toString(),txtBookingSettingStartTime.getText().toString(),
                            txtBookingSettingEndDate.getText().toString(),txtBookingSettingEndTime.getText().toString(),
                            booking_type,mClock, true);
                }

                 break;
            case R.id.image_back:
                if (getFragmentManager().getBackStackEntryCount() > 0)
                {
                    getFragmentManager().popBackStack();
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        view = inflater.inflate(R.layout.booking_edit_setting_layout,null);
        bundle = getArguments();
        if(bundle != null){
            boolean is_booking_type_gov = getArguments().getBoolean("is_booking_type_gov", false);
            mTemporary = getArguments().getBoolean("mTemporary",false);
            mMonthly = getArguments().getBoolean("mMonthly",false);
            m_pk_id = getArguments().getString("m_pk_id","");
            booking_start_date = getArguments().getString("booking_start_date","");
            booking_end_date = getArguments().getString("booking_end_date","");
            booking_start_time = getArguments().getString("booking_start_time","");
            booking_end_time = getArguments().getString("booking_end_time","");
            // Read back as a float from the double stored by newInstance; if the key is absent,
            // the current value is kept.
            mClock = (float)getArguments().getDouble("mClock",mClock);

            // The arguments are emptied once their values are copied into fields.
            bundle.clear();
        }


        // init must come before initOnclickListener, because the touch listeners are attached to
        // buttons that init looks up.
        init(view);
        initOnclickListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the same arguments bundle again when the fragment is destroyed.
        if(bundle != null){
            bundle.clear();
        }
    }
}
