/*
 * Shows booking-log entries as RecyclerView rows. The constructor takes the first page and
 * updateList appends later pages. Each row shows the booking's start and end date-time, the
 * vehicle's plate number and the estimated fee. All pages build up in one list, so positions keep
 * counting across pages.
 */
package com.app.uparking.ParkingLotManagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.Payment_data;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bookings made on one pricing schedule (GetBookingLog_v2), one row each, for
 * ParkingPricingManagementFragment.
 */
public class PricingDataAdapter extends RecyclerView.Adapter<PricingDataAdapter.ViewHolder> {

    private final List<Payment_data> bookingList = new ArrayList<>();

    public PricingDataAdapter(BookingItemData bookingItemData) {
        // The array's entries are added to the adapter's own list, so later pages can be appended
        // to it.
        bookingList.addAll(Arrays.asList(bookingItemData.getData()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pricing_data_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Payment_data booking = bookingList.get(position);
        // The line reads start date, a space, start time, then " ~ ", then end date and end time.
        holder.dateTimeText.setText(booking.getM_bkl_start_date() + " " + booking.getM_bkl_start_time()
                + " ~ " + booking.getM_bkl_end_date() + " " + booking.getM_bkl_end_time());
        holder.plateNoText.setText("車牌 : " + booking.getVehicle_data().getM_ve_plate_no());
        holder.pointText.setText("預估費用 : " + booking.getM_bkl_estimate_point() + "元");
    }

    @Override
    public int getItemCount() {
        return bookingList.size();
    }

    /**
     * Appends the next page's bookings.
     */
    public void updateList(BookingItemData bookingItemData) {
        // Nothing is removed, so passing the same page twice shows its rows twice.
        // notifyDataSetChanged rebinds every row, not only the new ones.
        bookingList.addAll(Arrays.asList(bookingItemData.getData()));
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeText, plateNoText, pointText;

        ViewHolder(View itemView) {
            super(itemView);
            dateTimeText = itemView.findViewById(R.id.lblBookingDateTime);
            plateNoText = itemView.findViewById(R.id.lblBookingPlateNo);
            pointText = itemView.findViewById(R.id.lblBookingPoint);
        }
    }
}
