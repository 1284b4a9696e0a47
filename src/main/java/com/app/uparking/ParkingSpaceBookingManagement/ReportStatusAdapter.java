/*
 * Adapter that fills parking-lot status rows in a RecyclerView, with the row layout chosen by the
 * plot_type given at construction. For "301" a row shows the space number. For "302" it shows the
 * booking start time and a thumbnail from the first file log; tapping the thumbnail opens
 * PhotoViewFragmentActivity with all of that row's file logs as JSON. Monthly-rental rows get a
 * badge and a disabled report button. The report button opens a ComplanitFragment through
 * MainActivity.addFragment.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.ParkinglotStatusData;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class ReportStatusAdapter extends RecyclerView.Adapter<ReportStatusAdapter.MyViewHolder> {

    /**
     * Keeps the caller's list by reference, so getItemCount and onBindViewHolder always read the
     * caller's current contents.
     */
    private List<ParkinglotStatusData> _ParkinglotStatusData;
    private LayoutInflater inflater;
    private Context context;
    private View view;
    /**
     * Passed unchanged into each complaint bundle as "plot_name".
     */
    String plotName;
    /**
     * Must be non-null, since onBindViewHolder calls equals on it. Any value other than "301" or
     * "302" leaves the number text and image frame as they were in the recycled view.
     */
    private String plot_type;
    private SharedPreferences settings;
    private String TAG = ReportStatusAdapter.class.getSimpleName();

    public ReportStatusAdapter(List<ParkinglotStatusData> mParkinglotStatusData, Context context,String plotName,String plot_type) {
        this.context = context;
        this.plotName = plotName;
        this.plot_type = plot_type;
        inflater = LayoutInflater.from(context);
        this._ParkinglotStatusData = new ArrayList<>();
        this._ParkinglotStatusData = mParkinglotStatusData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parkinglot_status_item, null, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return _ParkinglotStatusData.size();
    }

    /**
     * Every state set here is reset in each branch, because holders are recycled. Rows with a
     * rental flag other than 0 or 1 keep the button and badge state of whatever row the holder
     * showed before.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ParkinglotStatusData data = _ParkinglotStatusData.get(position);
        QBadgeView badgeView = holder.badgeView;
        if (plot_type.equals("301")) {
            holder.framelayout_img.setVisibility(View.GONE);
            holder.tv_pk_number.setText(data.getM_pk_number());
        } else if (plot_type.equals("302")) {
            holder.framelayout_img.setVisibility(View.VISIBLE);
            holder.tv_pk_number.setText(data.getM_bkl_start_datetime());
            // A null or empty file-log list goes to the else branch, which clears the image.
            if (data.getFile_logs_array() != null && data.getFile_logs_array().size() > 0) {
                holder.progress_Bar.setVisibility(View.VISIBLE);
                // The tag holds the whole file-log list, not just the first entry, so the click
                // handler can send every photo to the viewer.
                holder.img_message.setTag(data.getFile_logs_array());
                // The thumbnail URI is the first log's full path with its thumbnail file name
                // appended directly.
                Picasso.get()
                        .load(Uri.parse(data.getFile_logs_array().get(0).getFl_full_path()
                                + data.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                        .into(holder.img_message, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The click listener is attached only after a successful load, so
                                // a thumbnail that failed to load never opens the viewer.
                                try {
                                    holder.progress_Bar.setVisibility(View.GONE);
                                    holder.img_message.setClickable(true);
                                    holder.img_message.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent mIntent = new Intent(context, PhotoViewFragmentActivity.class);
                                            mIntent.putExtra("paths", new Gson().toJson(holder.img_message.getTag()));
                                            context.startActivity(mIntent);
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }

                            // A failed load hides the spinner, shows the default image, and leaves
                            // the view not clickable.
                            @Override
                            public void onError(Exception e) {
                                holder.progress_Bar.setVisibility(View.GONE);
                                holder.img_message.setClickable(false);
                                holder.img_message.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });
            } else {
                // Cancelling first stops an earlier load for this recycled holder from landing in
                // a row that has no photos.
                Picasso.get().cancelRequest(holder.img_message);
                holder.progress_Bar.setVisibility(View.GONE);
                holder.img_message.setTag(null);
                holder.img_message.setOnClickListener(null);
                holder.img_message.setClickable(false);
                holder.img_message.setImageResource(R.drawable.space4car_default_image_horizontal);
            }
        }
        // Flag 0 enables reporting and hides any badge left from a previous binding. Flag 1
        // disables reporting and shows a small badge at the top end of the plate text.
        if (data.getIs_monthly_rental() == 0) {
            holder.btn_report.setEnabled(true);
            badgeView.hide(false);
        } else if (data.getIs_monthly_rental() == 1) {
            holder.btn_report.setEnabled(false);
            badgeView.setExactMode(false).setBadgeGravity(Gravity.END | Gravity.TOP).setGravityOffset(0, 3, true).setBadgeTextSize(8.0f, true).setBadgeText("月租");
        }

        // Both a null plate and an empty plate show the fixed placeholder text instead of an empty
        // field.
        if (data.getM_plate_no() == null || data.getM_plate_no().equals("")) {
            holder.tv_plate_no.setText("應為空位");
        } else {
            holder.tv_plate_no.setText(data.getM_plate_no());
        }
        // The listener captures this position's data, so each rebinding replaces it with one for
        // the new row.
        holder.btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------------------新增申訴
                Fragment fragment = new ComplanitFragment();
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                bundle.putString("cpl_type", "16");//申訴類型
                // The complaint is keyed by the row's parking-space id.
                bundle.putString("cpl_id", data.getM_pk_id());
                // This is always "301", even when the adapter's plot_type is "302".
                bundle.putString("plots_type", "301");
                bundle.putString("plot_name", plotName);
                // The complaint screen receives the full row serialized with Gson.
                bundle.putString("parkinglotStatusData", gson.toJson(data));
                fragment.setArguments(bundle);
                // The context given to the constructor must be a MainActivity, or this cast throws
                // ClassCastException when the button is tapped.
                MainActivity fca = (MainActivity) context;
                fca.addFragment(fragment);

            }
        });
    }

    // inner class to hold a reference to each item of RecyclerView
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_pk_number, tv_plate_no;
        private Button btn_report;
        View rootView;
        private ImageView img_message;
        private ProgressBar progress_Bar;
        private FrameLayout framelayout_img;
        /**
         * There is one badge per holder, created once and reused for every row it binds;
         * onBindViewHolder only changes its text or hides it.
         */
        private QBadgeView badgeView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tv_pk_number = (TextView) itemView.findViewById(R.id.tv_pk_number);
            tv_plate_no = (TextView) itemView.findViewById(R.id.tv_plate_no);
            btn_report = (Button) itemView.findViewById(R.id.btn_report);
            img_message = (ImageView) itemView.findViewById(R.id.img_message);
            progress_Bar = (ProgressBar) itemView.findViewById(R.id.progress_Bar);
            framelayout_img = (FrameLayout) itemView.findViewById(R.id.framelayout_img);
            badgeView = new QBadgeView(itemView.getContext());
            // Binding to the plate text view places the monthly-rental badge over the plate
            // number.
            badgeView.bindTarget(tv_plate_no);
        }
    }


}
