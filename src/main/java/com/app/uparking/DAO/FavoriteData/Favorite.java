/*
 * Wraps an array of FavoriteData entries, which getData returns as the same array reference.
 */
package com.app.uparking.DAO.FavoriteData;

public class Favorite {
    private FavoriteData[] data;

    public FavoriteData[] getData() {
        return data;
    }
}
