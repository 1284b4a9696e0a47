/*
 * Holds one string, m_cdc_last_four; MemberInfo keeps a list of these in m_tappay_card.
 */
package com.app.uparking.DAO;

public class M_TappayCard {
    private String m_cdc_last_four;

    public String getM_cdc_last_four() {
        return m_cdc_last_four;
    }
}
