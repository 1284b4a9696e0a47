/*
 * Shows a member's parking records as the rows of an expandable list in which no row ever has
 * children, so each record is a group row only. A constructor copies the non-null entries of a
 * MemberRecord2Data into mListDataHeaders. getGroupView fills a recycled row from one entry, and
 * onClick reads the tags that getGroupView left on the row's buttons to open a complaint or detail
 * screen. updateList appends more entries and refreshes through a main-looper Handler, while
 * removeListItem drops one entry. Both click paths cast the context to MainActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.CustomUI.ParkingPicture;
import com.app.uparking.DAO.MemberRecord2.Data;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordParkingRecordAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private static final String TAG = "MemberRecordParentLevelAdapter";
    private final Context mContext;
    private ImageButton btnRePay;

    private List<Data> mListDataHeaders;
    private MemberRecord2Data allParkingSpaceInfo;
    private String token;
    private String cpl_type;
    private String menuItemType;
    private String start_datetime;
    private String end_datetime;
    /**
     * Created on the main looper in both constructors, so a message sent from any thread runs
     * notifyDataSetChanged on the UI thread; updateList is the only sender here.
     */
    private Handler handler2;


    private ProgressBar progressBar;
    private Data currentBookingData = null;

    /**
     * Set only by the first constructor; removeListItem calls its myRecord after removing a row.
     */
    private MemberRecordFragment fragment;

    /**
     * allParkingSpaceInfo must itself be non-null because it is read directly. A null data list
     * leaves the adapter empty, and null entries are skipped, so entries [a, null, b] give two
     * rows, a and b.
     */
    public MemberRecordParkingRecordAdapter(Context mContext, MemberRecord2Data allParkingSpaceInfo, MemberRecordFragment memberList, String token, String cpl_type, String btn_startTime, String btn_EndTime, String menuItemType) {
        this.mContext = mContext;
        this.fragment = memberList;
        this.token = token;
        this.cpl_type = cpl_type;
        this.menuItemType = menuItemType;
        this.start_datetime = btn_startTime;
        this.end_datetime = btn_EndTime;
        this.allParkingSpaceInfo = allParkingSpaceInfo;

        this.mListDataHeaders = new ArrayList<Data>();
        if (allParkingSpaceInfo.getData() != null) {
            for (int i = 0, j = allParkingSpaceInfo.getData().size(); i < j; i++) {
                if (allParkingSpaceInfo.getData().get(i) != null) {
                    this.mListDataHeaders.add(allParkingSpaceInfo.getData().get(i));
                }
            }
        }

        // handleMessage ignores the message content and only refreshes the list.
        handler2 = new Handler(Looper.getMainLooper()) {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds the same list and handler as the first constructor but takes no fragment, so
     * removeListItem, which calls fragment.myRecord, needs the first constructor.
     */
    public MemberRecordParkingRecordAdapter(Context mContext,
                                            MemberRecord2Data allParkingSpaceInfo,
                                            String token, String cpl_type,
                                            String btn_startTime,
                                            String btn_EndTime,
                                            String menuItemType) {
        this.mContext = mContext;
        this.token = token;
        this.cpl_type = cpl_type;
        this.menuItemType = menuItemType;
        this.start_datetime = btn_startTime;
        this.end_datetime = btn_EndTime;
        this.allParkingSpaceInfo = allParkingSpaceInfo;

        this.mListDataHeaders = new ArrayList<Data>();
        if (allParkingSpaceInfo.getData() != null) {
            for (int i = 0, j = allParkingSpaceInfo.getData().size(); i < j; i++) {
                if (allParkingSpaceInfo.getData().get(i) != null) {
                    this.mListDataHeaders.add(allParkingSpaceInfo.getData().get(i));
                }
            }
        }

        handler2 = new Handler(Looper.getMainLooper()) {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Registers the adapter itself for both buttons, and onClick tells them apart by view id, so
     * any further button wired here needs its own case there.
     */
    private void initClickListener(MemberRecordParkingRecordAdapter.ViewHolder viewHolder) {
        viewHolder.complaintsButton.setOnClickListener(this);
        viewHolder.informationButton.setOnClickListener(this);
    }

    /**
     * Runs once per inflated row; recycled rows reuse the references kept in the ViewHolder
     * instead of searching the layout again.
     */
    void bindViews(ViewHolder vH, View pRowView) {
        vH.plotsName = pRowView.findViewById(R.id.tv_Plots_name);
        vH.plotsAddress = pRowView.findViewById(R.id.tv_Plots_address);
        vH.totalAmount = pRowView.findViewById(R.id.tv_TotalAmount);
        vH.datetime = pRowView.findViewById(R.id.tv_datetime);
        vH.debugId = pRowView.findViewById(R.id.tv_debug_id);
        vH.plateNo = pRowView.findViewById(R.id.tv_plate_no);
        vH.paymentDatetime = pRowView.findViewById(R.id.tv_payment_datetime);
        vH.image = pRowView.findViewById(R.id.imgView);
        vH.complaintsButton = pRowView.findViewById(R.id.imgBtn_Complaints);
        vH.informationButton = pRowView.findViewById(R.id.btnInformation);
        vH.progressBar = pRowView.findViewById(R.id.progress_Bar);
    }

    /*==========Parent View holder==========*/
    private static class ViewHolder {
        TextView plotsName;
        TextView plotsAddress;
        TextView totalAmount;
        TextView datetime;
        TextView debugId;
        TextView plateNo;
        TextView paymentDatetime;

        ImageView image;
        ImageButton complaintsButton;
        Button informationButton;
        ProgressBar progressBar;
    }

    @Override
    public Object getChild(int i, int i1) {
        // Returns the child index itself; since getChildrenCount is 0, the list never asks for a
        // real child.
        return i1;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // Returns no view; it is not reached because every group reports zero children.
        return null;
    }

    @Override
    public int getChildrenCount(int i) {
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        // The position indexes straight into mListDataHeaders, so it must lie between 0 and
        // getGroupCount() - 1.
        return this.mListDataHeaders.get(i);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeaders.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup parent) {
        final MemberRecordParkingRecordAdapter.ViewHolder viewHolder;
        final Data headerTitle = (Data) getGroup(i);
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.member_record_item, parent, false);
            viewHolder = new MemberRecordParkingRecordAdapter.ViewHolder();
            bindViews(viewHolder, view);
            initClickListener(viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberRecordParkingRecordAdapter.ViewHolder) view.getTag();
        }
        // The tags are reset on every bind so that a tap reaches the record now shown: the
        // complaint button carries the booking's m_bkl_id and the information button carries the
        // whole Data object.
        viewHolder.complaintsButton.setTag(headerTitle.getBooking_data().getM_bkl_id());
        viewHolder.informationButton.setTag(headerTitle);
        //車牌號
        if (headerTitle.getBooking_data().getVehicle_data() == null) {
            // Without vehicle data the plate line is hidden, so no recycled plate number stays
            // visible.
            viewHolder.plateNo.setVisibility(View.GONE);
        } else {
            //車牌號
            viewHolder.plateNo.setVisibility(View.VISIBLE);
            viewHolder.plateNo.setText(headerTitle.getBooking_data().getVehicle_data().getM_ve_plate_no());
        }
        // The m_pk_id line appears only when UparkingConst.DEBUG reports true for this context.
        if (UparkingConst.DEBUG(mContext)) {
            //debug id
            viewHolder.debugId.setVisibility(View.VISIBLE);
            viewHolder.debugId.setText(headerTitle.getBooking_data().getM_pk_id());
        } else {
            viewHolder.debugId.setVisibility(View.GONE);
        }
        //Plots name
        if (headerTitle.getPlot_data().getM_plots_type().equals("100")) {
            // Plot type "100" shows the fixed label 路邊停車 instead of the plot name.
            viewHolder.plotsName.setText("路邊停車");
        } else {
            viewHolder.plotsName.setText(headerTitle.getPlot_data().getM_plots_name());
        }
        //Total amount
        viewHolder.totalAmount.setText("NT " + headerTitle.getBooking_data().getM_bkl_estimate_total_point());
        //付款狀態
        if (headerTitle.getDeposit_data() != null) {
            if (headerTitle.getDeposit_data().getM_dpt_pay_datetime() != null) {
                viewHolder.paymentDatetime.setText("付款於 " + headerTitle.getDeposit_data().getM_dpt_pay_datetime());
            } else {
                viewHolder.paymentDatetime.setText("尚未付款");
            }
        } else {
            viewHolder.paymentDatetime.setText("尚未付款");
        }
        viewHolder.datetime.setText(headerTitle.getBooking_data().getM_bkl_start_date() + " " + headerTitle.getBooking_data().getM_bkl_start_time());
        //車場、路邊
        if (headerTitle.getPlot_data().getM_plots_type().equals("300") ||
                headerTitle.getPlot_data().getM_plots_type().equals("301") ||
                headerTitle.getPlot_data().getM_plots_type().equals("302")) {
            // A non-empty file list is preferred, and a null or empty list falls back to
            // coordinates. Each ParkingPicture gets this row's image view and progress bar, and
            // the adapter keeps no reference to it.
            if (headerTitle.getPlot_data().getFile_logs_array() != null &&
                    headerTitle.getPlot_data().getFile_logs_array().size() > 0) {
                //圖片
                new ParkingPicture(mContext, headerTitle.getPlot_data().getFile_logs_array(), viewHolder.image, viewHolder.progressBar);
            } else {
                //定位圖片
                new ParkingPicture(mContext, headerTitle.getPlot_data().getM_plots_lat(), headerTitle.getPlot_data().getM_plots_lng(), viewHolder.image, viewHolder.progressBar);
            }
            //Plots Address
            viewHolder.plotsAddress.setVisibility(View.GONE);
        } else if (headerTitle.getPlot_data().getM_plots_type().equals("100")) {
            viewHolder.plotsAddress.setVisibility(View.VISIBLE);
            // Joins the plot name with the space's m_pk_number; for example, name A and number 12
            // give "A,車位編號 12".
            viewHolder.plotsAddress.setText(headerTitle.getPlot_data().getM_plots_name() + ",車位編號 " + headerTitle.getPkspace_data().getM_pk_number());
            //圖片
            if (headerTitle.getPkspace_data().getFile_logs_array() != null &&
                    headerTitle.getPkspace_data().getFile_logs_array().size() > 0) {
                //圖片
                new ParkingPicture(mContext, headerTitle.getPkspace_data().getFile_logs_array(), viewHolder.image, viewHolder.progressBar);
            } else {
                //定位圖片
                new ParkingPicture(mContext, String.valueOf(headerTitle.getPkspace_data().getM_pk_lat()), String.valueOf(headerTitle.getPkspace_data().getM_pk_lng()), viewHolder.image, viewHolder.progressBar);
            }
        } else {
            // Any type other than 100, 300, 301 or 302 lands here and uses the space's data with
            // no address line.
            viewHolder.plotsAddress.setVisibility(View.GONE);
            //圖片
            if (headerTitle.getPkspace_data().getFile_logs_array() != null &&
                    headerTitle.getPkspace_data().getFile_logs_array().size() > 0) {
                //圖片
                new ParkingPicture(mContext, headerTitle.getPkspace_data().getFile_logs_array(), viewHolder.image, viewHolder.progressBar);
            } else {
                new ParkingPicture(mContext, String.valueOf(headerTitle.getPkspace_data().getM_pk_lat()), String.valueOf(headerTitle.getPkspace_data().getM_pk_lng()), viewHolder.image, viewHolder.progressBar);
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public void onClick(View pView) {
        // Dispatches on the clicked view's id; both cases depend on the tag that getGroupView set
        // for the row's current record.
        switch (pView.getId()) {
            case R.id.imgBtn_Complaints:
                // The complaint screen receives cpl_type from the constructor and the booking id
                // from the button tag as cpl_id, and is pushed through MainActivity.addFragment.
                Fragment complanitFragment = new ComplanitFragment();
                Bundle arg = new Bundle();
                arg.putString("cpl_type", cpl_type);
                arg.putString("cpl_id", pView.getTag().toString());
                complanitFragment.setArguments(arg);
                ((MainActivity) mContext).addFragment(complanitFragment);
                break;
            case R.id.btnInformation:
                // The detail screen opens only while UparkingConst.isBtnInformation is true. The
                // flag is cleared before the screen opens, so further taps do nothing until other
                // code sets it back to true.
                if (UparkingConst.isBtnInformation) {
                    UparkingConst.isBtnInformation = false;
                    MemberRecordDetailFragment mRMemberRecordDetailFragment = MemberRecordDetailFragment.newInstance((Data) pView.getTag(), menuItemType);
                    ((MainActivity) mContext).addFragment_v2(mRMemberRecordDetailFragment);
                }
                break;
        }
    }

    //刪除指定位置的物件
    public void removeListItem(int position) {
        // position must be a valid index into the current list; the fragment's myRecord runs
        // before the list refreshes.
        this.mListDataHeaders.remove(position);
        fragment.myRecord();
        this.notifyDataSetChanged();
    }

    /**
     * Appends the non-null records to the list and refreshes it on the main thread.
     *
     * @param mBookDataSearch records to append
     */
    public void updateList(MemberRecord2Data mBookDataSearch) {
        if (mBookDataSearch.getData() != null) {
            for (int i = 0, j = mBookDataSearch.getData().size(); i < j; i++) {
                if (mBookDataSearch.getData().get(i) != null) {
                    this.mListDataHeaders.add(mBookDataSearch.getData().get(i));
                }
            }
        }
        // The notify goes through handler2, so it runs on the main thread whichever thread calls
        // updateList.
        handler2.sendMessage(new Message());
    }
}
