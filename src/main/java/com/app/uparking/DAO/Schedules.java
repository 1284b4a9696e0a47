/*
 * Wraps one Schedule_data; getSchedule_data returns null until the object is filled.
 */
package com.app.uparking.DAO;

public class Schedules {
    private Schedule_data schedule_data;

    public Schedule_data getSchedule_data() {
        return schedule_data;
    }
}
