/*
 * Holds a mutable title, description and URL with plain getters and setters. The setters store
 * whatever they receive, null or empty strings included, and the URL is never checked.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class Pnl_url_array {
    private String title;
    private String description;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
