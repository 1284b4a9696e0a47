/*
 * A write-only request holder carrying an activity, a token and a list of id strings in
 * m_ppl_id_array. The setters store the caller's references as given, and there are no getters.
 */
package com.app.uparking.DAO;

import java.util.ArrayList;
import java.util.List;

public class DelParkingData {
    private String activity;
    private String token;
    private ArrayList<String> m_ppl_id_array;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setM_ppl_id_array(ArrayList<String> m_ppl_id_array) {
        this.m_ppl_id_array = m_ppl_id_array;
    }
}
