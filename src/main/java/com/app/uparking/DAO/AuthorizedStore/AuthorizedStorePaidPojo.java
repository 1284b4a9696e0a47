/*
 * One page of AuthorizedStorePaidData rows plus the total page count, which default to null and 0
 * unless filled from outside.
 */
package com.app.uparking.DAO.AuthorizedStore;

import java.util.List;

public class AuthorizedStorePaidPojo {
    private int total_page;
    private List<AuthorizedStorePaidData> data;

    public int getTotal_page() {
        return total_page;
    }

    public List<AuthorizedStorePaidData> getData() {
        return data;
    }
}
