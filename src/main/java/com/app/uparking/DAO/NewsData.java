/*
 * Wraps a list of News_data, returned uncopied and null when unset.
 */
package com.app.uparking.DAO;

import java.util.List;

public class NewsData {
    private List<News_data> data;

    public List<News_data> getData() {
        return data;
    }
}
