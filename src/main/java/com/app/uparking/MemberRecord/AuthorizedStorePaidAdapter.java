/*
 * Shows a member's authorized-store payment records as a flat expandable list: each non-null
 * AuthorizedStorePaidData becomes one group row, and no group has children. The constructor and
 * updateList both copy records into mAuthorizedStorePaidDataList, which getGroupCount, getGroup
 * and getGroupView read. updateList appends rather than replaces. It then sends a message to a
 * main-looper Handler, whose handleMessage calls notifyDataSetChanged so the list redraws on the
 * UI thread. getGroupView binds each record into a recycled row through a ViewHolder and resets
 * every field's visibility on each bind.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.uparking.DAO.AuthorizedStore.AuthorizedStorePaidData;
import com.app.uparking.DAO.AuthorizedStore.AuthorizedStorePaidPojo;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedStorePaidAdapter extends BaseExpandableListAdapter {
    private Dialog showElectronicReceiptDialog;
    private Context mContext;
    private List<AuthorizedStorePaidData> mAuthorizedStorePaidDataList = null;
    private AuthorizedStorePaidPojo mAuthorizedStorePaidPojo;
    /**
     * Bound to the main looper in the constructor; updateList sends to it so the redraw runs on
     * the UI thread instead of on the caller's thread.
     */
    private Handler handler;

    /**
     * Copies only the non-null entries of the pojo into mAuthorizedStorePaidDataList. The group
     * methods below read this list. A null getData() leaves the list empty instead of
     * throwing.
     */
    public AuthorizedStorePaidAdapter(Context context, AuthorizedStorePaidPojo authorizedStorePaidPojo) {
        mContext = context;
        mAuthorizedStorePaidDataList = new ArrayList<>();
        mAuthorizedStorePaidPojo = authorizedStorePaidPojo;
        if (authorizedStorePaidPojo.getData() != null) {
            int size = authorizedStorePaidPojo.getData().size();
            for (int i = 0; i < size; i++) {
                if (authorizedStorePaidPojo.getData().get(i) != null)
                    mAuthorizedStorePaidDataList.add(authorizedStorePaidPojo.getData().get(i));
            }
        }


        //用來接從Service or BroadcastReceiver or 其他執行緒回來的資料
        //需要在UI做更新的動作，就在Handler內進行
        handler = new Handler(Looper.getMainLooper()) {

            // Any message triggers a full notifyDataSetChanged whatever its contents; updateList
            // sends an empty Message for this.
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
        // Returns the boxed child position. With getChildrenCount at 0, the list never asks for a
        // child.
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

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children per group means groups only render as rows and expanding one shows
        // nothing, so getChildView's null result is not reached.
        return 0;
    }

    /**
     * Group count and items come from mAuthorizedStorePaidDataList, so null entries are skipped
     * and a null getData() gives no groups.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mAuthorizedStorePaidDataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mAuthorizedStorePaidDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the group positions themselves. Because updateList only appends, an existing row
        // keeps its position and therefore its id.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // groupPosition must lie in [0, getGroupCount()), or the list lookup throws
        // IndexOutOfBoundsException.
        AuthorizedStorePaidData data = mAuthorizedStorePaidDataList.get(groupPosition);
        ViewHolder viewHolder;
        // Only a fresh row inflates the layout and looks up its views, once; a recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.authorizestore_paid_and_takeout_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_as_typeID);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            viewHolder.tv_as_name = (TextView) convertView.findViewById(R.id.tv_datetime);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_apply_fee = (TextView) convertView.findViewById(R.id.tv_apply_fee);
            viewHolder.tv_fail_reason = (TextView) convertView.findViewById(R.id.handling_fee);
            viewHolder.tv_paid_back = (TextView) convertView.findViewById(R.id.tv_paid_back);
            viewHolder.tv_invoice_desc = (TextView) convertView.findViewById(R.id.tv_invoice_desc);
            viewHolder.tv_bonus_point = (TextView) convertView.findViewById(R.id.tv_bonus_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row keeps whatever the previous
        // record left. Type, fee and status always stay hidden here, and the paid-back and bonus
        // lines are always shown.
        viewHolder.tv_type.setVisibility(View.GONE);
        viewHolder.tv_fee.setVisibility(View.GONE);
        viewHolder.tv_status.setVisibility(View.GONE);
        viewHolder.tv_paid_back.setVisibility(View.VISIBLE);
        viewHolder.tv_bonus_point.setVisibility(View.VISIBLE);

        viewHolder.tv_as_name.setText(data.getAs_name());
        // Size, color and bold are reapplied on each bind. Passing the current typeface back means
        // only the style changes, not the font.
        viewHolder.tv_as_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        viewHolder.tv_as_name.setTextColor(ContextCompat.getColor(mContext, R.color.custom_black));
        viewHolder.tv_as_name.setTypeface(viewHolder.tv_as_name.getTypeface(), Typeface.BOLD);

        viewHolder.tv_datetime.setText(data.getDatetime());
        // Values are concatenated as returned. For example, a fee of 150 and a paid_back of 3 give
        // "金額 : 150 元" and "點數回饋 : 3 點".
        viewHolder.tv_apply_fee.setText("金額 : " + data.getFee() + " 元");
        viewHolder.tv_paid_back.setText("點數回饋 : " + data.getPaid_back() + " 點");
        viewHolder.tv_bonus_point.setText("紅利點數折抵 : " + data.getBonus_point() + " 點");


        // Only the first remark is shown. A null or empty remark list hides the line, so a
        // recycled row cannot keep an older record's remark.
        if (data.getRemark() != null && data.getRemark().size() > 0) {
            viewHolder.tv_fail_reason.setVisibility(View.VISIBLE);
            viewHolder.tv_fail_reason.setText("備註 : " + data.getRemark().get(0).getRmk_description());
        } else
            viewHolder.tv_fail_reason.setVisibility(View.GONE);

        // Same rule as the remark: the first invoice entry's description is shown, and a null or
        // empty list hides the line.
        if (data.getInvoice_data() != null && data.getInvoice_data().size() > 0) {
            viewHolder.tv_invoice_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_invoice_desc.setText("發票資訊 : " + data.getInvoice_data().get(0).getInvoice_desc());
        } else
            viewHolder.tv_invoice_desc.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    class ViewHolder {
        private TextView tv_datetime, tv_as_name, tv_type, tv_status, tv_fee, tv_apply_fee, tv_fail_reason,
                tv_paid_back;
        private TextView tv_invoice_desc, tv_bonus_point;
    }

    /**
     * Appends the non-null records of authorizedStorePaidPojo without clearing the current list,
     * so passing the same pojo twice shows its records twice. The pojo must be non-null because
     * getData() is called on it directly. The redraw is queued through handler rather than done
     * inline.
     */
    public void updateList(AuthorizedStorePaidPojo authorizedStorePaidPojo) {
        if (authorizedStorePaidPojo.getData() != null) {
            int size = authorizedStorePaidPojo.getData().size();
            for (int i = 0; i < size; i++) {
                if (authorizedStorePaidPojo.getData().get(i) != null)
                    mAuthorizedStorePaidDataList.add(authorizedStorePaidPojo.getData().get(i));
            }
        }
        //更新資料後，發送訊息讓Handler進行更新畫面功能
        handler.sendMessage(new Message());
    }
}
