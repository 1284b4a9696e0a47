/*
 * Describes one vehicle model by trademark, model and kind id. Length, width, height and weight
 * are all kept as strings with no units defined here, so they must be parsed before sizes can be
 * compared.
 */
package com.app.uparking.DAO.CarModel;

public class CarModel_data {
    private String trademark;
    private String model;
    private String kind_id;
    private String length;
    private String width;
    private String height;
    private String weight;

    public String getTrademark() {
        return trademark;
    }

    public String getModel() {
        return model;
    }

    public String getKind_id() {
        return kind_id;
    }

    public String getLength() {
        return length;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }
}
