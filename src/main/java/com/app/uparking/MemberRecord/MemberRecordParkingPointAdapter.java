/*
 * Backs an expandable list of member point records in which every record is a group with no
 * children. The constructor collects the non-null MemberRecordPaid_data entries into
 * mListMemberPaid. updateList appends further entries and posts to a main-thread Handler, which
 * calls notifyDataSetChanged. getGroupView fills a recycled memberpaid_item row with the title,
 * dates and point change, and shows the remaining-points line only when that value is non-empty.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.uparking.DAO.MemberRecord.MemberRecordPaid;
import com.app.uparking.DAO.MemberRecord.MemberRecordPaid_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordParkingPointAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private Handler handler;

    /**
     * Response as first passed in. Later pages reach the list only through updateList and do not
     * replace this field.
     */
    private MemberRecordPaid memberRecordPaid;
    /**
     * Non-null records in arrival order. getGroupCount, getGroup and getGroupView all read from
     * it.
     */
    private List<MemberRecordPaid_data> mListMemberPaid;

    public MemberRecordParkingPointAdapter(Context context, MemberRecordPaid memberRecordPaid) {
        this.mContext = context;
        this.memberRecordPaid = memberRecordPaid;

        mListMemberPaid = new ArrayList<>();
        // A null data list leaves the adapter empty. Null entries are left out, so the group count
        // equals the number of real records.
        if (this.memberRecordPaid.getData() != null) {
            int count = this.memberRecordPaid.getData().size();
            for (int i = 0; i < count; i++) {
                if (this.memberRecordPaid.getData().get(i) != null) {
                    mListMemberPaid.add(this.memberRecordPaid.getData().get(i));
                }
            }
        }

        // Any message it receives refreshes the list on the UI thread, whatever thread sent it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    private static class ViewHolder {
        TextView tvPdTitle;
        TextView tvPdPayDatetime;
        TextView tvPdLimitDatetime;
        TextView tvPdPoint;
        TextView txtGetPoint;
        TextView tvGetPoint;
    }

    /**
     * Finds every text view of memberpaid_item once, when the row is first inflated. Recycled rows
     * reuse the references held in the holder.
     */
    void initViews(ViewHolder holder, View convertView) {

        holder.tvPdTitle = convertView.findViewById(R.id.tv_pd_title);
        holder.tvPdPayDatetime = convertView.findViewById(R.id.tv_pd_pay_datetime);
        holder.tvPdLimitDatetime = convertView.findViewById(R.id.tv_pd_limit_datetime);
        holder.tvPdPoint = convertView.findViewById(R.id.tv_pd_point);
        holder.txtGetPoint = convertView.findViewById(R.id.txt_get_point);
        holder.tvGetPoint = convertView.findViewById(R.id.tv_get_point);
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * With zero children, getChildView is never asked for a view and each group is a single plain
     * row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Returns null for an empty list. getGroupView is called only for positions below
        // getGroupCount, which is zero in that case.
        if (mListMemberPaid.size() == 0) {
            return null;
        }

        return mListMemberPaid.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mListMemberPaid.size();
    }

    /**
     * The id equals the position. With hasStableIds reporting true, each position is taken to be
     * the same record across refreshes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        MemberRecordPaid_data mParkingHistory = (MemberRecordPaid_data) getGroup(groupPosition);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given. Otherwise the holder is read
        // from the view's tag, and every text and visibility below is reset for the new record.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.memberpaid_item, parent, false);
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // In debug mode the record id is appended after a comma, so a record titled "A" with id 12
        // shows "A,12".
        if (UparkingConst.DEBUG(mContext)) {
            holder.tvPdTitle.setText(mParkingHistory.getM_pd_title() + "," + mParkingHistory.getM_pd_id());
        } else {
            holder.tvPdTitle.setText(mParkingHistory.getM_pd_title());
        }
        holder.tvPdLimitDatetime.setText("截止日期 : " + mParkingHistory.getM_pd_limit_datetime());
        holder.tvPdPayDatetime.setText("建立日期 : " + mParkingHistory.getM_pd_pay_datetime());
        // A negative change is shown in red as its absolute value with one label, so -50 shows as
        // "50". Zero or a positive change is shown in green as it is, with the other label.
        if (mParkingHistory.getM_pd_origin_point() < 0){
            holder.txtGetPoint.setTextColor(ContextCompat.getColor(mContext,R.color.red));
            holder.txtGetPoint.setText(String.valueOf(mParkingHistory.getM_pd_origin_point() * -1));
            holder.tvGetPoint.setText("使用點數 : ");
        }
        else{
            holder.txtGetPoint.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            holder.txtGetPoint.setText(String.valueOf(mParkingHistory.getM_pd_origin_point()));
            holder.tvGetPoint.setText("獲得點數 : ");
        }
        // An empty remaining-points value hides the line with GONE. The else branch sets it
        // VISIBLE again because the holder may come from a row where it had been hidden.
        if (mParkingHistory.getM_pd_point().equals("")) {
            holder.tvPdPoint.setVisibility(View.GONE);
        } else {
            holder.tvPdPoint.setVisibility(View.VISIBLE);
            holder.tvPdPoint.setText("剩餘點數 : " + mParkingHistory.getM_pd_point());
        }

        return convertView;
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
     * Adds to the records already shown instead of replacing them, so passing the same page twice
     * lists its records twice. The refresh is posted even when the data list is null.
     */
    public void updateList(MemberRecordPaid memberRecordPaid) {

        if (memberRecordPaid.getData() != null) {
            int count = memberRecordPaid.getData().size();
            for (int i = 0; i < count; i++) {
                if (memberRecordPaid.getData().get(i) != null) {
                    mListMemberPaid.add(memberRecordPaid.getData().get(i));
                }
            }
        }
        // The refresh runs through the main-looper handler, so this method can be called off the
        // UI thread.
        handler.sendMessage(new Message());
    }



}
