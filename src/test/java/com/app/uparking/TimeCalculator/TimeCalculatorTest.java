/*
 * Checks TimeCalculator's window adjustments directly, without any activity. Most windows are
 * built for tomorrow, which keeps them in the future, or for a far-off fixed date. Each test
 * asserts the error reason the calculator returns, the adjusted start and end, and the period.
 */
package com.app.uparking.TimeCalculator;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The booking window rules that jobs 22 and 47 rest on. */
public class TimeCalculatorTest {

    /**
     * Seconds and milliseconds are zeroed so the formatted times and minute periods come out
     * exact.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void temporaryWindowRoundsDownToHalfHours() {
        // A 75-minute window from 10:00 to 11:15 comes back as 10:00 to 11:00, a period of 60
        // minutes.
        Calendar begin = tomorrowAt(10, 0), end = tomorrowAt(11, 15);
        TimeCalculatorResult r = new TimeCalculator().calculator(begin, end, CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.NONE, r.timeErrorResult);
        assertEquals("10:00", r.resStartTimeString);
        assertEquals("11:00", r.resEndTimeString);
        assertEquals(60f, r.period_min, 0.01f);
    }

    @Test
    public void startBeforeNowMovesToFiveMinutesFromNow() {
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.HOUR_OF_DAY, -3);
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        // Taken just before the call, so the moved start should be about five minutes after it;
        // the check allows two seconds either way.
        long before = System.currentTimeMillis();
        TimeCalculatorResult r = new TimeCalculator().calculator(begin, end, CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.BEFORE_NOW, r.timeErrorResult);
        long offset = r.resStartCalendar.getTimeInMillis() - before;
        assertEquals(5 * 60000L, offset, 2000L);
        // The two-hour length survives the move of the start.
        assertEquals(120f, r.period_min, 0.01f);
    }

    @Test
    public void shorterThanMinimumIsRaisedPerType() {
        Calendar begin = tomorrowAt(9, 0), end = tomorrowAt(9, 10);
        // Each call gets its own copies, so the second call starts from the same 9:00 to 9:10
        // window whatever the first does with its arguments.
        TimeCalculatorResult temporary = new TimeCalculator().calculator((Calendar) begin.clone(), (Calendar) end.clone(), CALCULATOR_TIME_TYPE.PARKING_PERIOD_TEMPORARY);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.LESS_THAN_MIN_PARKING_PERIOD, temporary.timeErrorResult);
        assertEquals(TimeCalculator.minParkingPeriod, temporary.period_min, 0.01f);
        TimeCalculatorResult pricing = new TimeCalculator().calculator((Calendar) begin.clone(), (Calendar) end.clone(), CALCULATOR_TIME_TYPE.PRICING_DEFAULT_TEMPORARY);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.LESS_THAN_MIN_PARKING_PERIOD, pricing.timeErrorResult);
        assertEquals(TimeCalculator.defaultPricingPeriod, pricing.period_min, 0.01f);
        // With the pricing type the 10-minute window is raised to defaultPricingPeriod instead,
        // and the end shows at 11:00.
        assertEquals("11:00", pricing.resEndTimeString);
    }

    @Test
    public void hourInDaysCrossingMidnightMovesToNextDayStart() {
        // 23:00 plus 120 minutes would cross midnight, which this type does not allow.
        TimeCalculatorResult r = new TimeCalculator().calculatorWithStartDateTimeAndPeriod(tomorrowAt(23, 0), 120, CALCULATOR_TIME_TYPE.PRICING_DEFAULT_HOUR_IN_DAYS);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.HOUR_IN_DAYS_CROSS_DAY, r.timeErrorResult);
        assertEquals("00:00", r.resStartTimeString);
        assertEquals("02:00", r.resEndTimeString);
        Calendar expectedDay = Calendar.getInstance();
        // The window moves to the start of the following day, so its date is two days after today.
        expectedDay.add(Calendar.DATE, 2);
        assertEquals(expectedDay.get(Calendar.DATE), r.resStartCalendar.get(Calendar.DATE));
    }

    @Test
    public void hourInDaysWithinOneDayKeepsWindow() {
        // The string overload reads both times itself; the same-day window from 08:00 to 12:00 is
        // left unchanged, at 4 hours.
        TimeCalculatorResult r = new TimeCalculator().calculator("2099-01-02 08:00", "2099-01-02 12:00", CALCULATOR_TIME_TYPE.PRICING_DEFAULT_HOUR_IN_DAYS);
        assertEquals(TIME_CALCULATOR_ERROR_REASON.NONE, r.timeErrorResult);
        assertEquals("2099-01-02", r.resStartDateString);
        assertEquals(4f, r.period_hour, 0.01f);
    }
}
