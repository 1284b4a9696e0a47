/*
 * Shows a member's smart-parking charge records as an expandable list with one group row per
 * record and no child rows. The constructor copies the non-null records out of the
 * SmartParkingPaidPojo. getGroupView binds each record into a recycled member_record_item row
 * through a ViewHolder. Picasso loads the first photo thumbnail, and tapping it opens
 * PhotoViewFragmentActivity on the full photo list. The row's progress bar and both buttons are
 * hidden on every bind.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Invoice_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.SmartParkingPaidData;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.SmartParkingPaidPojo;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Smart_parking_paid_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 占停
 */
public class SmartParkingLogAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Holds the non-null records in the order the pojo returned them; group positions index
     * straight into this list.
     */
    private List<SmartParkingPaidData> smartParkingPaidPojoList = null;
    private SmartParkingPaidPojo smartParkingPaidPojo;

    /**
     * Null entries are dropped, so positions can differ from the pojo's own list: data [a, null,
     * b] gives a at 0, b at 1 and a group count of 2. A null data list leaves the adapter empty.
     */
    public SmartParkingLogAdapter(Context context, SmartParkingPaidPojo object) {
        mContext = context;
        smartParkingPaidPojo = object;
        smartParkingPaidPojoList = new ArrayList<>();
        if (smartParkingPaidPojo.getData() != null) {
            for (int i = 0, l = smartParkingPaidPojo.getData().size(); i < l; i++) {
                if (smartParkingPaidPojo.getData().get(i) != null)
                    smartParkingPaidPojoList.add(smartParkingPaidPojo.getData().get(i));
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * No group has children, so rows never expand and no child view is requested.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return smartParkingPaidPojoList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return smartParkingPaidPojoList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holderRef;
        final SmartParkingPaidData item = (SmartParkingPaidData) getGroup(groupPosition);
        View view;

        //Construct ViewHolder instance
        if (convertView == null) {
            //Inflate view only if needed
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.member_record_item, parent, false);

            holderRef = new ViewHolder();
            bindViews(holderRef, view);
            // The holder is stored as the view's tag so a recycled convertView gets its child
            // views back without another findViewById pass.
            view.setTag(holderRef);
        } else {
            view = convertView;
            holderRef = (ViewHolder) convertView.getTag();
        }

        // Every bind resets these, since a reused view keeps whatever visibility the previous
        // record left on it.
        holderRef.progressBar.setVisibility(View.GONE);
        holderRef.infoButton.setVisibility(View.GONE);
        holderRef.complaintsButton.setVisibility(View.GONE);
        holderRef.plotsName.setText(item.getParkingLotName());

        // The invoice text comes only from the first paid entry's first invoice; both lists must
        // be non-empty, otherwise the address line is hidden.
        if (item.getSmart_parking_paid_array().size() > 0 &&
                item.getSmart_parking_paid_array().get(0).getInvoice_array().size() > 0) {
            holderRef.plotsAddress.setVisibility(View.VISIBLE);
            holderRef.plotsAddress.setText("發票資訊 : " + item.getSmart_parking_paid_array().get(0).getInvoice_array().get(0).getInv_number());
        } else {
            holderRef.plotsAddress.setVisibility(View.GONE);
        }

        //Date
        holderRef.plateNo.setText(item.getLpr());
        holderRef.dateTime.setText(item.getStart_date_time());

        // is_paid "0" shows the unpaid label; any other value shows the first paid entry's pay
        // time, or an empty line when there is no paid entry.
        if (item.getIs_paid().equals("0")) {
            holderRef.paymentDateTime.setText("尚未代繳");
        } else {
            if (item.getSmart_parking_paid_array().size() > 0)
                holderRef.paymentDateTime.setText("付款於 " + item.getSmart_parking_paid_array().get(0).getSppd_pay_datetime());
            else
                holderRef.paymentDateTime.setText("");
        }

        //Total amount
        holderRef.totalAmount.setText("NT " + item.getMoney());
        // The transaction number appears only in debug mode, and only when it is not an empty
        // string.
        if (UparkingConst.DEBUG(mContext) && !item.getTransNo().equals("")) {
            holderRef.debugId.setVisibility(View.VISIBLE);
            holderRef.debugId.setText("單號 : " + item.getTransNo());
        } else {
            holderRef.debugId.setVisibility(View.GONE);
        }

        holderRef.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image stays hidden until Picasso reports success or the fallback is set. The tag
        // holds the whole file log list for the photo viewer.
        if (item.getFile_logs_array() != null && item.getFile_logs_array().size() > 0) {
            holderRef.imageView.setVisibility(View.GONE);
            holderRef.imageView.setTag(item.getFile_logs_array());
            holderRef.imageView.setOnClickListener(this);

            final ViewHolder holderRef2 = holderRef;
            // The thumbnail URL is the first log's full path with its thumbnail file name appended
            // and no separator added, so the path must already end with one.
            Picasso.get().load(Uri.parse(item.getFile_logs_array().get(0).getFl_full_path() + item.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holderRef.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holderRef2.imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the default horizontal image is shown instead, so the row
                            // does not stay blank.
                            holderRef2.imageView.setImageResource(R.drawable.space4car_default_image_horizontal);
                            holderRef2.imageView.setVisibility(View.VISIBLE);
                        }
                    });

            // This listener replaces the adapter's own listener set above; it serializes the tag,
            // which is the row's file log list, to JSON and passes it as the "paths" extra.
            holderRef.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoViewFragmentActivity.class);
                    intent.putExtra("paths", new Gson().toJson(holderRef2.imageView.getTag()));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Without photos, any pending Picasso load on this recycled view is cancelled, so a
            // late result from a previous record cannot overwrite the placeholder. The tag and
            // click listener are cleared, so a tap opens nothing.
            Picasso.get().cancelRequest(holderRef.imageView);
            holderRef.imageView.setImageResource(R.drawable.s4c_x_24tps);
            holderRef.imageView.setVisibility(View.VISIBLE);
            holderRef.imageView.setTag(null);
            holderRef.imageView.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Looks up each child view once; it is called only when a new row is inflated.
     */
    void bindViews(ViewHolder holder, View convertView) {
        holder.plotsName = convertView.findViewById(R.id.tv_Plots_name);
        holder.plotsAddress = convertView.findViewById(R.id.tv_Plots_address);
        holder.dateTime = convertView.findViewById(R.id.tv_datetime);
        holder.totalAmount = convertView.findViewById(R.id.tv_TotalAmount);
        holder.plateNo = convertView.findViewById(R.id.tv_plate_no);
        holder.paymentDateTime = convertView.findViewById(R.id.tv_payment_datetime);
        holder.debugId = convertView.findViewById(R.id.tv_debug_id);
        holder.infoButton = convertView.findViewById(R.id.btnInformation);
        holder.imageView = convertView.findViewById(R.id.imgView);
        holder.complaintsButton = convertView.findViewById(R.id.imgBtn_Complaints);
        holder.progressBar = convertView.findViewById(R.id.progress_Bar);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached child views of one row, filled by bindViews and kept as the row view's tag.
     */
    class ViewHolder {
        TextView plotsName;
        TextView plotsAddress;
        TextView dateTime;
        TextView totalAmount;
        TextView plateNo;
        TextView paymentDateTime;
        TextView debugId;
        ProgressBar progressBar;
        Button infoButton;
        ImageView imageView;
        ImageButton complaintsButton;
    }

    @Override
    public void onClick(View v) {
    }
}
