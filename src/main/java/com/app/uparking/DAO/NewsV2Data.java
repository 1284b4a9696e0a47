/*
 * Wraps a list of NewsV2_data, returned uncopied and null when unset.
 */
package com.app.uparking.DAO;

import java.util.List;

public class NewsV2Data {
    private List<NewsV2_data> data;

    public List<NewsV2_data> getData() {
        return data;
    }
}
