/*
 * A total, kept as a string, plus an array of RecommendedlistData rows; nothing here derives the
 * total from the array length.
 */
package com.app.uparking.DAO.MemberRecord;

public class MemberRecommendedlistData {
    private String total;
    private RecommendedlistData[] data;

    public String getTotal() {
        return total;
    }

    public RecommendedlistData[] getData() {
        return data;
    }
}
