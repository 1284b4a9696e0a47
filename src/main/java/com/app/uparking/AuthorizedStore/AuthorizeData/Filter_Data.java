/*
 * Read-only set of filter values: store id, search keyword, a start and end datetime, and a type,
 * all as Strings with getters only.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

public class Filter_Data {
    private String m_as_id;
    private String search_keyword;
    /**
     * The datetimes are not parsed or compared, so an empty or reversed range is passed through
     * unchanged.
     */
    private String start_datetime;
    private String end_datetime;
    private String type;

    public String getM_as_id() {
        return m_as_id;
    }

    public String getSearch_keyword() {
        return search_keyword;
    }

    public String getStart_datetime() {
        return start_datetime;
    }

    public String getEnd_datetime() {
        return end_datetime;
    }

    public String getType() {
        return type;
    }
}
