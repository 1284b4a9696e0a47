/*
 * Names why a time calculation failed, with NONE for no error.
 */
package com.app.uparking.TimeCalculator;

public enum TIME_CALCULATOR_ERROR_REASON {
    NONE,
    BEFORE_NOW,
    LESS_THAN_MIN_PARKING_PERIOD,
    HOUR_IN_DAYS_CROSS_DAY
}
