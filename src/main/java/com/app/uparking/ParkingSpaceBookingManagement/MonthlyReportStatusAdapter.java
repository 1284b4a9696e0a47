/*
 * Binds a list of Data_monthly records to rows of the parking-lot status item layout, showing each
 * record's plate number and monthly serial number. It hides the report button and image frame that
 * the shared layout also carries. The RecyclerView gets a holder for each row from
 * onCreateViewHolder, whose constructor looks up the four views once. It then calls
 * onBindViewHolder to fill those views for the row's position.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.Data_monthly;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class MonthlyReportStatusAdapter extends RecyclerView.Adapter<MonthlyReportStatusAdapter.MyViewHolder> {

    private String TAG = "MonthlyReportStatusAdapter";
    private Context context;
    private List<Data_monthly> mData_monthlies;
    private LayoutInflater inflater;
    private SharedPreferences settings;
    private View view;
    /**
     * Stores the caller's list reference, not a copy, so later changes to that list appear once
     * the caller notifies the adapter. Rows are inflated from the parent's context, not from the
     * inflater kept here.
     */
    public MonthlyReportStatusAdapter(List<Data_monthly> mData_monthlies, Context context, String monthlymark, String stationStatus){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mData_monthlies = new ArrayList<>();
        this.mData_monthlies = mData_monthlies;
    }

    @Override
    public int getItemCount() {
        return mData_monthlies.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,  int position) {
        Data_monthly mData_monthly = mData_monthlies.get(position);
        // A null or empty plate is written as an empty string rather than skipped, because holders
        // are reused and would otherwise keep the plate of an earlier row.
        if(mData_monthly.getM_ve_plate_no() != null && !mData_monthly.getM_ve_plate_no().equals("")){
            holder.tv_plate_no.setText(mData_monthly.getM_ve_plate_no());
        } else {
            holder.tv_plate_no.setText("");
        }
        // The button and image frame are hidden on every bind, so a reused holder never shows them
        // in this list.
        holder.btn_report.setVisibility(View.GONE);
        holder.tv_pk_number.setText(String.valueOf(mData_monthly.getM_monthly_sn()));
        holder.framelayout_img.setVisibility(View.GONE);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView does not apply the item root's layout_*
        // attributes when it builds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parkinglot_status_item,null, false);//加载布局
        MonthlyReportStatusAdapter.MyViewHolder holder = new MonthlyReportStatusAdapter.MyViewHolder(view);
        return holder;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView tv_pk_number;
        private Button btn_report;
        private TextView tv_plate_no;
        private FrameLayout framelayout_img;

        public MyViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_pk_number =  rootView.findViewById(R.id.tv_pk_number);
            this.tv_plate_no =  rootView.findViewById(R.id.tv_plate_no);
            this.btn_report =  rootView.findViewById(R.id.btn_report);
            this.framelayout_img =  rootView.findViewById(R.id.framelayout_img);
        }
    }
}
