/*
 * Read-only model of one store product: its name, description, three service-mode flags with
 * descriptions, images, discount plans and product specs. No code here assigns the private fields,
 * so they stay at Java defaults (null) unless set by reflection. If the class is mapped with
 * Gson's default naming, each field name is the JSON key it reads.
 */
package com.app.uparking.AuthorizedStore.AuthorizeData;

import com.app.uparking.DAO.AuthorizedStore.Discount_plan_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;

import java.util.List;

public class Apdt_data {
    private String apdt_id;
    private String m_as_id;
    private String apdt_name;
    private String apdt_description;
    /**
     * The takeout, for-here and delivery flags are Strings, not booleans. Any check must compare
     * text, and this class places no limit on which values appear.
     */
    private String apdt_is_takeout;
    private String apdt_is_for_here;
    private String apdt_is_delivery;
    private String apdt_takeout_description;
    private String apdt_for_here_description;
    private String apdt_delivery_description;
    /**
     * Image or file entries for the product; null, not empty, when no value was set.
     */
    private List<File_Log_array> file_logs_array;
    private List<Discount_plan_array> discount_plan_array;
    /**
     * Grouped specs; each group carries its own Product_spec_array list. The flat
     * product_spec_array below is a separate list, and nothing here keeps the two consistent.
     */
    private List<Product_spec_group> product_spec_group;
    private List<Product_spec_array> product_spec_array;

    public String getApdt_id() {
        return apdt_id;
    }

    public String getM_as_id() {
        return m_as_id;
    }

    public String getApdt_name() {
        return apdt_name;
    }

    public String getApdt_description() {
        return apdt_description;
    }

    public String getApdt_is_takeout() {
        return apdt_is_takeout;
    }

    public String getApdt_is_for_here() {
        return apdt_is_for_here;
    }

    public String getApdt_is_delivery() {
        return apdt_is_delivery;
    }

    public String getApdt_takeout_description() {
        return apdt_takeout_description;
    }

    public String getApdt_for_here_description() {
        return apdt_for_here_description;
    }

    public String getApdt_delivery_description() {
        return apdt_delivery_description;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Discount_plan_array> getDiscount_plan_array() {
        return discount_plan_array;
    }

    public List<Product_spec_group> getProduct_spec_group() {
        return product_spec_group;
    }

    public List<Product_spec_array> getProduct_spec_array() {
        return product_spec_array;
    }
}
