/*
 * Three int switches read through getters only; all three default to 0 unless filled from outside.
 */
package com.app.uparking.DAO;

public class MemberPushData {
    private int is_booked_success;
    private int is_bind_card_remind;
    private int is_entrance_by_member;

    public int getIs_booked_success() {
        return is_booked_success;
    }

    public int getIs_bind_card_remind() {
        return is_bind_card_remind;
    }

    public int getIs_entrance_by_member() {
        return is_entrance_by_member;
    }
}
