/*
 * Names one sub-spec group by assg_name and lists its Subspec_detail_array entries, returned
 * uncopied.
 */
package com.app.uparking.DAO.ProductPaid;

import java.util.List;

public class Subsepc_group_detail_array {
    private String assg_name;
    private List<Subspec_detail_array> subsepc_detail_array;

    public String getAssg_name() {
        return assg_name;
    }

    public List<Subspec_detail_array> getSubsepc_detail_array() {
        return subsepc_detail_array;
    }
}
