/*
 * Write-only holder for turning auto-pay on or off for a set of plates with a bound card. It
 * carries the token, an activity string, the plate list and two int flags.
 */
package com.app.uparking.RequestKeyToObject;

import java.util.ArrayList;

public class BindCardForAutoPayRequestKey {
    private String activity;
    private String token;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through here.
     */
    private ArrayList<String> ve_plate_no;
    /**
     * The ints default to 0 when never set.
     */
    private int is_enable;
    private int type;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVe_plate_no(ArrayList<String> ve_plate_no) {
        this.ve_plate_no = ve_plate_no;
    }

    public void setIs_enable(int is_enable) {
        this.is_enable = is_enable;
    }

    public void setType(int type) {
        this.type = type;
    }
}
