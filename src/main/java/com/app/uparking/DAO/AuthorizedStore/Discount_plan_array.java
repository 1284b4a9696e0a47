/*
 * Describes one discount plan by id and description and nests a Dcp_parameters_array holding its
 * remark and sale fee. getDcp_parameters_array may return null, so check it before reading the
 * nested values.
 */
package com.app.uparking.DAO.AuthorizedStore;

public class Discount_plan_array {
    private String dcp_id;
    private String dcp_onsale_type_description;
    private Dcp_parameters_array dcp_parameters_array;

    public String getDcp_id() {
        return dcp_id;
    }

    public String getDcp_onsale_type_description() {
        return dcp_onsale_type_description;
    }

    public Dcp_parameters_array getDcp_parameters_array() {
        return dcp_parameters_array;
    }
}
