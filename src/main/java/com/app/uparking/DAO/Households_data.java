/*
 * One person row holding m_sn, cellphone, first name and last name as strings. Each has only a
 * getter, so it is null until filled from outside.
 */
package com.app.uparking.DAO;

public class Households_data {
    private String m_sn;
    private String m_cellphone;
    private String m_first_name;
    private String m_last_name;

    public String getM_sn() {
        return m_sn;
    }

    public String getM_cellphone() {
        return m_cellphone;
    }

    public String getM_first_name() {
        return m_first_name;
    }

    public String getM_last_name() {
        return m_last_name;
    }
}
