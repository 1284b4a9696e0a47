package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;

import java.util.List;

/**
 * Link list editor callback: the whole list when done, one edited entry with its position, or a
 * deletion by position.
 */
public interface HyperlinkListener {
    void onCompelted(List<Pnl_url_array> pnl_url_arrays);

    void onEditCompelted(Pnl_url_array pnl_url_array, int position);

    void onDeleteItem(int position);
}
