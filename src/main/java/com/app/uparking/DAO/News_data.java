/*
 * Describes one news item by title, content, image, link and promo strings. NewsV2_data carries a
 * similar set, using url and nsDescription where this uses link and content.
 */
package com.app.uparking.DAO;

public class News_data {
    private String title;
    private String content;
    private String image;
    private String link;
    private String promo;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPromo() {
        return promo;
    }
}
