/*
 * Shows bonus-point records as the rows of an expandable list whose groups have no children. The
 * constructor copies the records from a BonusPointData into mListBonusPoint. getGroupView inflates
 * a row or reuses one, then fills in the title, the dates, the earned points and the remaining
 * points from the record at that position. updateList appends more records and asks a main-looper
 * Handler to call notifyDataSetChanged. Nothing in this class clears the list, so passing the same
 * data twice shows every record twice.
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

import com.app.uparking.DAO.BonusPointData;
import com.app.uparking.DAO.BonusPoint_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class MemberBonusPointAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Backing list for getGroupCount and getGroup, so a row exists only for a record copied in by
     * the constructor or by updateList.
     */
    private List<BonusPoint_data> mListBonusPoint;
    private BonusPointData bonusPointData;
    private Handler handler;


    public MemberBonusPointAdapter(Context mContext, BonusPointData bonusPointData) {
        this.mContext = mContext;
        this.bonusPointData = bonusPointData;
        mListBonusPoint = new ArrayList<>();

        // When getData() is null the list stays empty and getGroupCount returns 0. This loop adds
        // null elements as they are, whereas updateList skips them.
        if (bonusPointData.getData() != null) {
            int sz = bonusPointData.getData().size();
            for (int i = 0; i < sz; i++) {
                if (bonusPointData.getData() != null) {
                    mListBonusPoint.add(this.bonusPointData.getData().get(i));
                }
            }
        }
        // The Handler is bound to the main looper, so the refresh requested by updateList runs on
        // the UI thread even when updateList is called from another thread. The message content is
        // ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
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
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, final View convertView,
                             final ViewGroup parent) {
        return null;
    }

    /**
     * Every group has zero children, so no row ever expands and getChildView returns nothing to
     * display.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an empty list instead of letting get throw. In that case getGroupCount
        // is 0, so the list has no position to ask for.
        if (mListBonusPoint.size() == 0) {
            return null;
        }
        return mListBonusPoint.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mListBonusPoint.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    void initViews(ViewHolder viewHolder, View view) {
        viewHolder.title = (TextView) view.findViewById(R.id.tv_pd_title);
        viewHolder.payDatetime = (TextView) view.findViewById(R.id.tv_pd_pay_datetime);
        viewHolder.limitDatetime = (TextView) view.findViewById(R.id.tv_pd_limit_datetime);
        viewHolder.point = (TextView) view.findViewById(R.id.tv_pd_point);
        viewHolder.getPointLabel = (TextView) view.findViewById(R.id.txt_get_point);
        viewHolder.getPointValue = (TextView) view.findViewById(R.id.tv_get_point);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        final BonusPoint_data memberPaid = (BonusPoint_data) getGroup(groupPosition);
        // On first use the row is inflated and its TextViews are looked up once and kept in the
        // view tag. A recycled row reuses that holder, so each field below must be set on every
        // call or text from an earlier record would remain.
        if (convertView == null) {
            LayoutInflater mLayoutInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.memberpaid_item, parent, false);
            initViews(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // When UparkingConst.DEBUG is true the record id is appended to the reason, so reason "A"
        // with id 12 shows "A,12".
        if (UparkingConst.DEBUG(mContext)) {
            viewHolder.title.setText(memberPaid.getM_bsl_reason() + "," + memberPaid.getM_bsl_id());
        } else {
            viewHolder.title.setText(memberPaid.getM_bsl_reason());
        }

        viewHolder.limitDatetime.setText("截止日期 : " + memberPaid.getM_bsl_expired_datetime());
        viewHolder.payDatetime.setText("建立日期 : " + memberPaid.getM_bsl_created_datetime());

        // getPointLabel receives the point number and getPointValue the caption, opposite to their
        // names. Types 50 and above leave both empty.
        if (memberPaid.getM_bsl_reason_type() < 50) {
            viewHolder.getPointLabel.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            viewHolder.getPointLabel.setText(String.valueOf(memberPaid.getM_bsl_point()));
            viewHolder.getPointValue.setText("獲得點數 : ");
        } else {
            viewHolder.getPointLabel.setText("");
            viewHolder.getPointValue.setText("");
        }

        // The remaining points are shown for every record, whatever its reason type.
        viewHolder.point.setText("剩餘點數 : " + memberPaid.getM_remain_bsl_point());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ViewHolder {
        TextView title;
        TextView payDatetime;
        TextView limitDatetime;
        TextView point;
        TextView getPointLabel;
        TextView getPointValue;
    }

    /**
     * Appends the non-null records after the ones already shown, then queues a refresh. For
     * example, 10 rows plus a page of 5 gives getGroupCount 15.
     */
    public void updateList(BonusPointData bonusPointData) {
        if (bonusPointData.getData() != null) {
            int sz = bonusPointData.getData().size();
            for (int i = 0; i < sz; i++) {
                if (bonusPointData.getData().get(i) != null) {
                    mListBonusPoint.add(bonusPointData.getData().get(i));
                }
            }
        }
        // Sending a message defers notifyDataSetChanged to the main thread rather than calling it
        // on the caller's thread.
        handler.sendMessage(new Message());
    }
}
