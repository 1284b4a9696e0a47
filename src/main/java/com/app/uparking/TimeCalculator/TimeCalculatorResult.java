/*
 * Holds one computed booking window: the start and end Calendars, the reason code, the dates as
 * "yyyy-MM-dd" and times as "HH:mm", and the length in minutes and hours. Every derived value is
 * computed once in the constructor.
 */
package com.app.uparking.TimeCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeCalculatorResult {
    private static final String TAG = TimeCalculatorResult.class.getSimpleName();

    public String resStartDateString, resStartTimeString, resEndDateString, resEndTimeString;


    public Calendar resStartCalendar, resEndCalendar;
    public TIME_CALCULATOR_ERROR_REASON timeErrorResult;

    public float period_min, period_hour;

    public TimeCalculatorResult(Calendar ResStartCalendar, Calendar ResEndCalendar, TIME_CALCULATOR_ERROR_REASON timeErrorReason){
        timeErrorResult = timeErrorReason;
        // The Calendars are kept as references, so later changes to them show here but not in the
        // strings or periods, which are fixed at construction.
        this.resStartCalendar = ResStartCalendar;
        this.resEndCalendar = ResEndCalendar;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        resStartDateString = simpleDateFormat.format(ResStartCalendar.getTime());
        // The end date can differ from the start date when a window crosses midnight, which the
        // hour-in-days check prevents only for that type.
        resEndDateString = simpleDateFormat.format(ResEndCalendar.getTime());
        resStartTimeString = simpleTimeFormat.format(ResStartCalendar.getTime());
        resEndTimeString = simpleTimeFormat.format(ResEndCalendar.getTime());


        // For example, 10:00 to 12:00 is 7,200,000 ms, giving period_min 120 and period_hour 2.0.
        float period_milli = ResEndCalendar.getTimeInMillis() - ResStartCalendar.getTimeInMillis();
        period_min = period_milli / 60000f;
        period_hour = period_milli / 3600000f;

        String logTag = "";

        logTag = "resStartDateString : " + resStartDateString;
        logTag = "resStartTimeString : " + resStartTimeString;
        logTag = "resEndDateString : " + resEndDateString;
        logTag = "resEndTimeString : " + resEndTimeString;
        logTag = "period_min : " + period_min + "";
        logTag = "period_hour : " + period_hour + "";
    }
}
