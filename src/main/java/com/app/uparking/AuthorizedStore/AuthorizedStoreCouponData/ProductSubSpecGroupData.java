/*
 * One sub-spec option group: name, minimum and maximum selection counts and a list of options. It
 * also has two boolean flags that only a caller sets. The class checks no rule between the counts
 * and the options.
 */
package com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData;

import java.util.List;

public class ProductSubSpecGroupData {
    private String assg_name;
    /**
     * The bounds are ints that default to 0 when absent. Nothing here requires min to be at most
     * max or at most the number of options.
     */
    private int assg_min_select;
    private int assg_max_select;
    private List<SubspecDetailArray> subspec_detail_array;
    /**
     * Both flags start false and change only through their setters, so their meaning depends on
     * the code that sets them.
     */
    private boolean optional;
    private boolean to_meet_the_conditions;

    public String getAssg_name() {
        return assg_name;
    }

    public int getAssg_min_select() {
        return assg_min_select;
    }

    public int getAssg_max_select() {
        return assg_max_select;
    }

    public List<SubspecDetailArray> getSubspec_detail_array() {
        return subspec_detail_array;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setTo_meet_the_conditions(boolean to_meet_the_conditions) {
        this.to_meet_the_conditions = to_meet_the_conditions;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isTo_meet_the_conditions() {
        return to_meet_the_conditions;
    }
}
