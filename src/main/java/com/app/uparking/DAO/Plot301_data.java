/*
 * Repeats three Pkspace_data fields under the same names: space id, number and the entrance-select
 * flag, all Strings.
 */
package com.app.uparking.DAO;

public class Plot301_data {
    private String m_pk_id;
    private String m_pk_number;
    private String m_pk_is_entrance_select_enable;

    public String getM_pk_id() {
        return m_pk_id;
    }

    public String getM_pk_number() {
        return m_pk_number;
    }

    public String getM_pk_is_entrance_select_enable() {
        return m_pk_is_entrance_select_enable;
    }
}
