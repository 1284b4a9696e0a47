/*
 * Turns a booking start and end, or a start and a length in minutes, into a checked booking
 * window. String inputs are parsed as "yyyy-MM-dd HH:mm" and passed to the Calendar overloads,
 * which all end in calculatorWithStartDateTimeAndPeriod. That method moves a past start to five
 * minutes from now, raises short periods to a minimum set by type, and keeps hour-in-days bookings
 * within one calendar day. The last rule applied is recorded in the result, and calNow and
 * timeCalculatorResult keep the latest call's values.
 */
package com.app.uparking.TimeCalculator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeCalculator{
    /**
     * Public statics, so changing them alters every later calculation in the process.
     */
    public static int minParkingPeriod = 30, defaultPricingPeriod = 120;

    public Calendar calNow;
    public TimeCalculatorResult timeCalculatorResult;

    public TimeCalculator(){

    }
    public TimeCalculatorResult calculator(String bookingBeginString, String bookingFinishedString, CALCULATOR_TIME_TYPE type) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calBookingBegin = Calendar.getInstance(),
                    calBookingFinish = Calendar.getInstance();
        try {
            calBookingBegin.setTime(simpleDateFormat.parse(bookingBeginString));
            calBookingFinish.setTime(simpleDateFormat.parse(bookingFinishedString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calculator(calBookingBegin, calBookingFinish, type);
    }
    public TimeCalculatorResult calculator(Calendar calBookingBegin, Calendar calBookingFinish, CALCULATOR_TIME_TYPE type) {

        // Zeroing the start seconds and pushing the end to :59 keeps the end minute from being
        // lost: 10:00 to 11:30 gives 90.98 minutes, truncated to 90.
        calBookingBegin.set(Calendar.SECOND, 0);
        calBookingFinish.set(Calendar.SECOND, 59);

        float period = (int)((calBookingFinish.getTimeInMillis() - calBookingBegin.getTimeInMillis()) / 60000f);
        // Rounds down to a multiple of 30; for example, 10:00 to 11:45 gives 105, then 3 × 30 =
        // 90.
        period = ((int)(period / 30)) * 30;

        return calculatorWithStartDateTimeAndPeriod(calBookingBegin, period, type);
    }

    public TimeCalculatorResult calculatorWithStartDateTimeAndPeriod(String bookingBeginString, float period, CALCULATOR_TIME_TYPE type) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calBookingBeginString = Calendar.getInstance();
        try {
            calBookingBeginString.setTime(simpleDateFormat.parse(bookingBeginString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calculatorWithStartDateTimeAndPeriod(calBookingBeginString, period, type);
    }
    public TimeCalculatorResult calculatorWithStartDateTimeAndPeriod(Calendar calBookingBegin, float period, CALCULATOR_TIME_TYPE type){
        TIME_CALCULATOR_ERROR_REASON timeErrorReason = TIME_CALCULATOR_ERROR_REASON.NONE;

        calNow = Calendar.getInstance();

        // Any type not named below keeps this 30-minute floor.
        int limitPeriod = 30;
        if(type == CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY){
            // 臨停
            limitPeriod = minParkingPeriod;
        }else if(type == CALCULATOR_TIME_TYPE.PRICING_DEFAULT_TEMPORARY ||
                 type == CALCULATOR_TIME_TYPE.PRICING_DEFAULT_HOUR_IN_DAYS){
            // 預設計費
            limitPeriod = defaultPricingPeriod;
        }

        // A past start becomes now plus 5 minutes; the requested period is kept.
        if(calBookingBegin.getTimeInMillis() < calNow.getTimeInMillis()){
            // check 不能取現在之前的時間
            calBookingBegin = Calendar.getInstance();
            calBookingBegin.add(Calendar.MINUTE, 5);
            timeErrorReason = TIME_CALCULATOR_ERROR_REASON.BEFORE_NOW;
        }

        // A period below the floor is raised to it; for example, 30 minutes under
        // PRICING_DEFAULT_TEMPORARY becomes 120. A later check overwrites timeErrorReason, so only
        // the last rule triggered is reported.
        if((int)period < limitPeriod){
            // check 開始結束時間 至少為最低時段以上
            ((Calendar)calBookingBegin.clone()).add(Calendar.MINUTE, limitPeriod);
            period = limitPeriod;
            timeErrorReason = TIME_CALCULATOR_ERROR_REASON.LESS_THAN_MIN_PARKING_PERIOD;
        }

        if(type == CALCULATOR_TIME_TYPE.PRICING_DEFAULT_HOUR_IN_DAYS) {
            // check開始與結束時間不能跨過隔天
            Calendar calBookingFinish = (Calendar)calBookingBegin.clone();
            calBookingFinish.add(Calendar.MINUTE, (int)period);
            // An end at exactly midnight counts as another day. For example, 22:00 plus 120
            // minutes crosses the day, so the window becomes 00:00 to 02:00 the next day.
            if(calBookingFinish.get(Calendar.DATE) != calBookingBegin.get(Calendar.DATE)){
                timeErrorReason = TIME_CALCULATOR_ERROR_REASON.HOUR_IN_DAYS_CROSS_DAY;
                // Cloning keeps the caller's Calendar unchanged, and the period is reset to
                // defaultPricingPeriod whatever length was requested.
                calBookingBegin = (Calendar)calBookingBegin.clone();
                calBookingBegin.add(Calendar.DATE, 1);
                calBookingBegin.set(Calendar.HOUR_OF_DAY, 0);
                calBookingBegin.set(Calendar.MINUTE, 0);
                calBookingBegin.set(Calendar.SECOND, 0);
                period = defaultPricingPeriod;
            }
        }

        // The finish is start plus the period truncated to whole minutes.
        Calendar calBookingFinish = (Calendar)calBookingBegin.clone();
        calBookingFinish.add(Calendar.MINUTE, (int)period);

        timeCalculatorResult = new TimeCalculatorResult(calBookingBegin, calBookingFinish, timeErrorReason);
        return timeCalculatorResult;
    }

}
