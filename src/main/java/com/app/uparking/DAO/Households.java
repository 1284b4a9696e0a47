/*
 * Wraps an array of Households_data rows, which getData returns as the same reference.
 */
package com.app.uparking.DAO;

public class Households {
    private Households_data[] data;

    public Households_data[] getData() {
        return data;
    }
}
