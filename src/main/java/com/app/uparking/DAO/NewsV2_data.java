/*
 * Describes one news item by id, title, description, image, url, promo, point, mAsadId and
 * is_resserved_news, all Strings that read as null when unset.
 */
package com.app.uparking.DAO;

public class NewsV2_data {
    private String nsId;
    private String nsTitle;
    private String nsDescription;
    private String image;
    private String url;
    private String promo;
    /**
     * Point stays text, so callers parse it before any arithmetic.
     */
    private String point;
    private String mAsadId;
    private String is_resserved_news;

    public String getNsId() {
        return nsId;
    }

    public String getNsTitle() {
        return nsTitle;
    }

    public String getNsDescription() {
        return nsDescription;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getPromo() {
        return promo;
    }

    public String getPoint() {
        return point;
    }

    public String getMAsadId() {
        return mAsadId;
    }

    public String getIs_resserved_news() {
        return is_resserved_news;
    }
}
