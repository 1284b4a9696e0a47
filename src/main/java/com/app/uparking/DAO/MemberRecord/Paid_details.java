/*
 * One detail of a paid record, with creation and limit datetimes and a description as strings and
 * origin_point as an int, matching the datetime and origin-point fields of MemberRecordPaid_data.
 */
package com.app.uparking.DAO.MemberRecord;

public class Paid_details {
    private String create_datetime;
    private String description;
    private int origin_point;
    private String limit_datetime;

    public String getCreate_datetime() {
        return create_datetime;
    }

    public String getDescription() {
        return description;
    }

    public int getOrigin_point() {
        return origin_point;
    }

    public String getLimit_datetime() {
        return limit_datetime;
    }
}
