/*
 * Wraps a list of Point_data, returned uncopied and null when unset.
 */
package com.app.uparking.DAO;

import java.util.List;

public class PointData {
    private List<Point_data> data;

    public List<Point_data> getData() {
        return data;
    }
}
