/*
 * Shows the member's own parking lots as rows of an expandable list that has groups only and no
 * children. The constructor and updateList copy each non-null Plots_data from the DAO into one
 * shared list, and getGroupView binds one entry per row into a cached Viewholder. Clicks on a row
 * open other screens through the hosting MainActivity: the edit button opens
 * AddParkingLotFragmentV2, the evaluation label opens EvaluationFragment, and the photo opens
 * PhotoViewFragmentActivity. updateList then posts to a main-thread Handler, so
 * notifyDataSetChanged always runs on the UI thread.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.Evaluation.EvaluationFragment;
import com.app.uparking.MainActivity;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Parking Lot Parent Level Adapter V2
 * use in parking lot list level management, 停車場管理
 *
 */
public class ParkingLotParentLevelAdapterV2 extends BaseExpandableListAdapter {

    private static final String TAG = "ParkingSpaceParentLevelAdapterV2";

    private final Context mContext;
    /**
     * Backing rows for the list, one per lot. The constructor fills it and updateList appends to
     * it. Entries whose Plots_data is null are skipped, so a row's position can differ from its
     * index in the DAO's data list.
     */
    private final List<Plots_data> mListDataHeader = new ArrayList<>();

    /**
     *
     * @param context the context
     * @param item MemberUparkingLotsInfoDAO
     * @param fragment ParkingSpaceFragment
     * @param product_type unused
     */
    public ParkingLotParentLevelAdapterV2(Context context,
                                          MemberUparkingLotsInfoDAO item,
                                          ParkingSpaceFragment fragment,
                                          String product_type) {

        // The click handlers below cast this context to MainActivity, so the adapter must be built
        // with that activity and not an application context.
        this.mContext = context;
        SharedPreferences preferences = context.getSharedPreferences("LOGIN",
                0);
        String user_member_id = UparkingUtil
                .GetMemberInfo(context).getMember_id();

        // A null data list leaves the adapter empty. Data entries that carry no plots data are
        // dropped rather than shown as blank rows.
        if (item.getData() != null) {
            int Data_listSize = item.getData().size();
            for (int i = 0; i < Data_listSize; i++) {
                if (item.getData().get(i).getPlots_data() != null) {
                    mListDataHeader.add(item.getData().get(i).getPlots_data());
                }
            }// END for
        }// END if

        // Refreshes the list on the main thread
        refreshHandler = new Handler(Looper.getMainLooper()) {

            // Runs on the main looper whatever thread sent the message, so updateList can be
            // called off the UI thread and the list is still refreshed on it.
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }// END public void handleMessage(Message msg){
        };

    }

    /**
     * The list has no children: getChildrenCount returns 0, so expanding a group shows nothing and
     * this method and getChildView are not asked for real data.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }// END public Object getChild(int groupPosition, int childPosition) {

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }// END public long getChildId(int groupPosition, int childPosition) {

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }// END public View getChildView(int groupPosition, int childPosition,

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }// END public int getChildrenCount(int groupPosition) {

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }// END public Object getGroup(int groupPosition) {

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }// END public int getGroupCount() {

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }// END public long getGroupId(int groupPosition) {

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Binds every field on each call, including recycled views, so each branch below sets both
        // the visible and the hidden state.
        final Plots_data listData_item = (Plots_data) (mListDataHeader
                .get(groupPosition));
        Viewholder vh = null;
        View v = convertView;

        // The first call inflates the row and looks up its views once, storing them in a
        // Viewholder kept as the view's tag. Later calls with a recycled view reuse that holder
        // and skip findViewById.
        if (v == null) {
            vh = new Viewholder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(
                    R.layout.parking_lot_sharing_item, parent, false);
            // Lot name
            vh.lotName = (TextView) v.findViewById(R.id.lblPklName);
            vh.community = (TextView) v.findViewById(R.id.lblPklCommunity);
            vh.address = (TextView) v.findViewById(R.id.lblPklAddress);
            // Parking space counts
            vh.spaceCount = (TextView) v.findViewById(R.id.pkspace_total_cnt);
            vh.spaceCountValue = (TextView) v.findViewById(R.id.pkspace_total_cnt_2);
            vh.verification = (ImageView) v.findViewById(R.id.imgVerification);
            vh.evaluation = (TextView) v.findViewById(R.id.tv_Plots_Evaluation);
            // Easy card
            vh.easyCard = (ImageView) v.findViewById(R.id.imgEasyCard);
            // iCash
            vh.iCash = (ImageView) v.findViewById(R.id.imgiCash);
            // iPass
            vh.iPass = (ImageView) v.findViewById(R.id.imgiPass);

            // parking space image
            vh.parkingSpaceImage = (ImageView) v.findViewById(R.id.imgParkingSpace);

            // Edit parking lot button
            vh.editLot = (Button) v.findViewById(R.id.btnEditLot);
            vh.rating = (RatingBar)v.findViewById(R.id.rating_plot_Evaluation);
            v.setTag(groupPosition);
            v.setTag(vh);
        }// END if

        else {
            vh = (Viewholder) v.getTag();
        }// END else

        // The evaluation label carries its lot as a tag, so its click handler reads the lot from
        // the clicked view rather than from a captured variable.
        vh.evaluation.setTag(listData_item);
        // Each payment icon shows only when its flag is exactly "1"; any other value hides it. A
        // null flag would throw here, because equals is called on the getter's result.
        if (listData_item.getM_plots_can_easycard().equals("1")) {
            vh.easyCard.setVisibility(View.VISIBLE);
        }// END if
        else {
            vh.easyCard.setVisibility(View.GONE);
        }// END else

        if (listData_item.getM_plots_can_icash20().equals("1")) {
            vh.iCash.setVisibility(View.VISIBLE);
        }// END if
        else {
            vh.iCash.setVisibility(View.GONE);
        }// END else

        if (listData_item.getM_plots_can_ipass().equals("1")) {
            vh.iPass.setVisibility(View.VISIBLE);
        }// END if
        else {
            vh.iPass.setVisibility(View.GONE);
        }// END else

        // The evaluation label is hidden on every bind, so its click handler only fires if the
        // label is shown elsewhere.
        vh.evaluation.setVisibility(View.GONE);
        vh.evaluation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle parkingSpaceBundle = new Bundle();
                Plots_data data = (Plots_data) v.getTag();
                parkingSpaceBundle.putString("plots_id",
                        data.getM_plots_id());
                parkingSpaceBundle.putString("evaluationType",
                        "0");

                Fragment fragmentView = new EvaluationFragment();
                fragmentView.setArguments(parkingSpaceBundle);
                ((MainActivity) mContext)
                        .addFragment(fragmentView);

            }// END public void onClick(View v) {
        });

        // The edit handler captures this row's lot and passes it as JSON, with editspace set to
        // "1", to the add-lot fragment, which reuses that screen for editing.
        vh.editLot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle parkingLotBundle = new Bundle();

                parkingLotBundle.putString("editspace", "1");
                parkingLotBundle.putString("pkslot_data",
                        new Gson().toJson(listData_item));


                Fragment fragmentView = new AddParkingLotFragmentV2();
                fragmentView.setArguments(parkingLotBundle);
                ((MainActivity) mContext).addFragment(fragmentView);
            }// END public void onClick(View v) {
        });

        // Chooses the verification stamp from the right-enable code: "2" gives the guarantee icon,
        // "1" waiting, "3" fail, and any other value, including empty, the "no" stamp.
        if (listData_item.getM_plots_right_enable()
                .equals("2")) {
            vh.verification.setImageResource(R.drawable.guarantee_stamp_icon);
        }// END if
        else if (listData_item.getM_plots_right_enable()
                .equals("1")) {
            vh.verification.setImageResource(R.drawable.guarantee_stamp_waiting);
        }// END else if
        else if (listData_item.getM_plots_right_enable()
                .equals("3")) {
            vh.verification.setImageResource(R.drawable.guarantee_stamp_fail);
        }// END else if
        else {
            vh.verification.setImageResource(R.drawable.guarantee_stamp_no);
        }// END else

        // A final copy of the holder for the Picasso callback below, which runs after this method
        // returns.
        final Viewholder vh2 = vh;
        // Resets the image and clickability before loading, so a recycled row does not keep the
        // previous lot's photo or click behaviour while the new image loads or when the lot has no
        // photos.
        vh.parkingSpaceImage.setImageResource(R.drawable.space4car_default_image_horizontal);
        vh.parkingSpaceImage.setClickable(false);
        if (listData_item.getPlot_file_logs_array() != null
                && listData_item.getPlot_file_logs_array().size() > 0) {

            // The whole file list is kept on the image view, so a click can pass every photo to
            // the viewer, not just the first one shown here.
            vh.parkingSpaceImage.setTag(listData_item.getPlot_file_logs_array());
            // Only the first file's thumbnail is loaded. Its URL is the file's full path with the
            // thumbnail file name appended directly, without a separator.
            Picasso.get()
                    .load(Uri.parse(listData_item.getPlot_file_logs_array()
                            .get(0).getFl_full_path()
                            + listData_item.getPlot_file_logs_array()
                            .get(0)
                            .getFl_system_file_name_thumb()))
                    .into(vh.parkingSpaceImage, new Callback() {

                        @Override
                        public void onError(Exception e) {
                            // A failed load puts back the default picture, and no click listener
                            // is attached.
                            vh2.parkingSpaceImage.setImageResource(R.drawable.space4car_default_image_horizontal);

                        }// END

                        @Override
                        public void onSuccess() {
                            // The photo opens the viewer only after its thumbnail loads. The
                            // viewer gets the JSON of the file list stored in the tag as its
                            // "paths" extra.
                            vh2.parkingSpaceImage
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(
                                                    mContext,
                                                    PhotoViewFragmentActivity.class);
                                            i.putExtra(
                                                    "paths",
                                                    new Gson().toJson(vh2.parkingSpaceImage
                                                            .getTag()));
                                            mContext.startActivity(i);
                                        }// END
                                    });
                        }// END
                    });
        }// END if
        else {
            vh.parkingSpaceImage.setImageResource(R.drawable.space4car_default_image_horizontal);
        }// END else

        //get 車位評價
        float plotratingcount = listData_item.getM_plots_rating() / 2.0F;
        // The stored rating is halved to fit the rating bar and rounded half-up to one decimal, so
        // a stored 7 shows as 3.5 stars.
        float plotratingcount_shift = new BigDecimal(plotratingcount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        vh.rating.setRating(plotratingcount_shift);

        vh.lotName.setText(listData_item.getM_plots_name());
        String community = listData_item.getM_plots_community_name()
                + listData_item.getM_plots_description();
        vh.community.setText(listData_item.getM_plots_community_name());
        // The address parts are joined with no separators, followed by a CRLF and the address
        // description on its own line.
        vh.address.setText(listData_item.getM_plots_address_post_code()
                + listData_item.getM_plots_address_city()
                + listData_item.getM_plots_address_line1()
                + listData_item.getM_plots_address_line2()
                + listData_item.getM_plots_address_line3()
                + "\r\n"
                + listData_item.getM_plots_address_description());

        vh.spaceCount.setText("車位數量: [ " + listData_item.getPkspace_cnt() + " ] ");

        vh.spaceCountValue.setText(listData_item.getPkspace_cnt());

        // The community label is filled above but is always hidden here, so only the name, address
        // and counts are visible.
        vh.community.setVisibility(View.GONE);

        return v;
    }// END public View getGroupView(int groupPosition, boolean isExpanded,

    /**
     * Holds the row's views so that recycled rows skip the lookups. One instance lives in each
     * inflated row's tag.
     */
    static class Viewholder {

        TextView lotName;
        TextView community;
        TextView address;
        TextView spaceCount;
        TextView spaceCountValue;
        ImageView verification;
        TextView evaluation;
        ImageView easyCard;
        ImageView iCash;
        ImageView iPass;
        ImageView parkingSpaceImage;
        Button editLot;
        RatingBar rating;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }// END public boolean hasStableIds() {

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }// END public boolean isChildSelectable(int groupPosition, int
    // childPosition) {

    public void updateList(MemberUparkingLotsInfoDAO item) {

        // Appends rather than replaces: passing the same DAO twice lists every lot twice. A null
        // data list adds nothing and sends no refresh.
        if (item.getData() != null) {
            int Data_listSize = item.getData().size();
            for (int i = 0; i < Data_listSize; i++) {
                if (item.getData().get(i).getPlots_data() != null) {
                    mListDataHeader.add(item.getData().get(i).getPlots_data());
                }
            }// END for
            // Posts to the main-looper handler so that notifyDataSetChanged runs on the UI thread.
            refreshHandler.sendMessage(new Message());

        }// END if
    }

    /**
     * Set in the constructor, so it is not null by the time updateList can be called.
     */
    Handler refreshHandler;

}
