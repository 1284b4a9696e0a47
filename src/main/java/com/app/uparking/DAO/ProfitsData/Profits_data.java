/*
 * Read-only record of one m_pfe entry: id, points, description and creation time. All are Strings,
 * and nothing here assigns them, so unfilled fields read as null.
 */
package com.app.uparking.DAO.ProfitsData;

public class Profits_data {
    private String m_pfe_id;
    private String m_pfe_point;
    private String m_pfe_description;
    private String m_pfe_create_datetime;

    public String getM_pfe_id() {
        return m_pfe_id;
    }

    public String getM_pfe_point() {
        return m_pfe_point;
    }

    public String getM_pfe_description() {
        return m_pfe_description;
    }

    public String getM_pfe_create_datetime() {
        return m_pfe_create_datetime;
    }
}
