/*
 * Binds each PaidAndTakeOutData in a list shared with the owning fragment to a row, caching view
 * lookups in a ViewHolder kept on the row's tag. getGroupView picks the row kind from the take-out
 * reason, sets text and visibility for that kind, and attaches a DialogMessage whose buttons start
 * calls on a fresh AuthorizedStorePaidApi from paidApi(). A reply with result "1" runs the
 * fragment's refresh listener. updateList only posts to a main-looper Handler that calls
 * notifyDataSetChanged. The context must be a MainActivity, since the dialogs and reply handling
 * cast it.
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

import com.app.uparking.API.AuthorizedStorePaidApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.PaidAndTakeOutData;
import com.app.uparking.DAO.PaidAndTakeOutPojo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 特約店收款/提領記錄: one group per row and no children. Tapping a payment received offers a
 * refund and voiding its invoice (and, for a product order waiting for pick-up, marking it taken
 * out), tapping a take-out still 處理中 offers to cancel it; after a change the fragment reloads
 * the list and the balance.
 */
public class MemberAuthorizedStorePaidAndTakeOutAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<PaidAndTakeOutData> mDataList;
    private String token;
    /**
     * Used for its onSwipeToRefresh listener after a successful change, and for isVisible before
     * showing a reply message.
     */
    private MemberRecordFragment fragment;
    /**
     * Bound to the main looper, so notifyDataSetChanged runs on the UI thread whichever thread
     * calls updateList.
     */
    private Handler handler;

    /**
     * The list is the pojo's own, which the fragment appends later pages to; a reply without data
     * ("2") passes null and gives an empty list.
     */
    public MemberAuthorizedStorePaidAndTakeOutAdapter(Context context, PaidAndTakeOutPojo paidAndTakeOutPojo, String token, MemberRecordFragment fragment) {
        mContext = context;
        mDataList = paidAndTakeOutPojo != null ? paidAndTakeOutPojo.getData() : new ArrayList<PaidAndTakeOutData>();
        this.token = token;
        this.fragment = fragment;

        //更新資料後，在UI執行緒更新畫面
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
    public int getGroupCount() {
        // The count reads the shared list each time, so pages the fragment appends show up after
        // the next notifyDataSetChanged.
        return mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows have no children, so getChild, getChildId and getChildView have no child rows to
        // build.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final PaidAndTakeOutData data = mDataList.get(groupPosition);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.authorizestore_paid_and_takeout_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_datetime = convertView.findViewById(R.id.tv_datetime);
            viewHolder.tv_as_typeID = convertView.findViewById(R.id.tv_as_typeID);
            viewHolder.tv_type = convertView.findViewById(R.id.tv_type);
            viewHolder.tv_fee = convertView.findViewById(R.id.tv_fee);
            viewHolder.tv_status = convertView.findViewById(R.id.tv_status);
            viewHolder.tv_paid_back = convertView.findViewById(R.id.tv_paid_back);
            viewHolder.tv_bonus_point = convertView.findViewById(R.id.tv_bonus_point);
            viewHolder.tv_remark = convertView.findViewById(R.id.handling_fee);
            viewHolder.tv_invoice_desc = convertView.findViewById(R.id.tv_invoice_desc);
            // Hidden once at inflation and never shown again, so recycled rows keep it hidden.
            convertView.findViewById(R.id.tv_apply_fee).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A reason of "1" marks a payment row; any other value is a take-out row. The reason,
        // refund flag and status strings are dereferenced directly, so each row needs them set.
        final boolean isPaid = data.getM_aspd_takeout_reason().equals("1");
        // a product order is a payment with a take-out status: "0" waiting for pick-up, "1" taken out
        final boolean waiting = isPaid && data.getM_aspd_takeout_id() != null && data.getM_aspd_takeout_status().equals("0");
        viewHolder.tv_datetime.setText(data.getDatetime());
        viewHolder.tv_type.setText(isPaid ? "收款" : "提領");
        // The number shown depends on the kind: the payment id for a payment, the take-out id for
        // a take-out.
        viewHolder.tv_as_typeID.setText("編號 : " + (isPaid ? data.getM_aspd_id() : data.getM_aspd_takeout_id()));
        viewHolder.tv_fee.setText("金額 : " + data.getFee() + " 元");

        if (isPaid) {
            // Example: refund flag "0" with a take-out id and status "0" reads "已收款 / 待取貨"; refund
            // flag "1" with no take-out id reads "已退款".
            viewHolder.tv_status.setText((data.getM_aspd_is_refund().equals("1") ? "已退款" : "已收款")
                    + (data.getM_aspd_takeout_id() == null ? "" : waiting ? " / 待取貨" : " / 已取貨"));
            viewHolder.tv_paid_back.setVisibility(View.VISIBLE);
            viewHolder.tv_bonus_point.setVisibility(View.VISIBLE);
            viewHolder.tv_paid_back.setText("點數回饋 : " + data.getPaid_back() + " 點");
            viewHolder.tv_bonus_point.setText("紅利點數折抵 : " + data.getBonus_point() + " 點");
        } else {
            String status = data.getM_aspd_takeout_status();
            // A take-out status of "0" is 處理中, "1" is 已匯款, and any other value is 已取消.
            viewHolder.tv_status.setText(status.equals("0") ? "處理中" : status.equals("1") ? "已匯款" : "已取消");
            // Hidden here and shown again in the payment branch, because a recycled view may last
            // have shown either kind.
            viewHolder.tv_paid_back.setVisibility(View.GONE);
            viewHolder.tv_bonus_point.setVisibility(View.GONE);
        }

        // Only the first remark and the first invoice entry are shown.
        if (data.getRemark() != null && data.getRemark().size() > 0) {
            viewHolder.tv_remark.setVisibility(View.VISIBLE);
            viewHolder.tv_remark.setText("備註 : " + data.getRemark().get(0).getRmk_description());
        } else
            viewHolder.tv_remark.setVisibility(View.GONE);

        // Only payment rows show an invoice; a take-out row hides the field even when it carries
        // invoice data.
        final boolean hasInvoice = isPaid && data.getInvoice_data() != null && data.getInvoice_data().size() > 0;
        if (hasInvoice) {
            viewHolder.tv_invoice_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_invoice_desc.setText("發票資訊 : " + data.getInvoice_data().get(0).getInvoice_desc()
                    + (data.getM_aspd_invoice_is_invalid().equals("1") ? " (已作廢)" : ""));
        } else
            viewHolder.tv_invoice_desc.setVisibility(View.GONE);

        // Rows that can still change get a tap; the listener is set on every bind so a recycled
        // row never keeps another row's.
        if (isPaid && !data.getM_aspd_is_refund().equals("1")) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The void button is offered only when an invoice exists and is not already
                    // voided; otherwise an empty label is passed.
                    String neutral = (hasInvoice && !data.getM_aspd_invoice_is_invalid().equals("1")) ? "作廢發票" : "";
                    DialogMessage dialog = new DialogMessage((MainActivity) mContext, "收款記錄",
                            "編號 : " + data.getM_aspd_id() + "\n金額 : " + data.getFee() + " 元", "退款", neutral, waiting ? "已取貨" : "關閉", false);
                    dialog.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // The positive button sends execute4 with the payment id, not the
                            // take-out id.
                            paidApi().execute4(token, data.getM_aspd_id());
                        }

                        @Override
                        public void onNegativeClick() {
                            // The negative button doubles as close: it calls execute2 with status
                            // 1 only for a waiting order, and otherwise does nothing here.
                            if (waiting) paidApi().execute2(token, data.getM_aspd_takeout_id(), 1);
                        }

                        @Override
                        public void onNeutralButton() {
                            // Reached through the button labelled 作廢发票 when present; execute3
                            // takes the payment id.
                            paidApi().execute3(token, data.getM_aspd_id());
                        }
                    });
                }
            });
        } else if (!isPaid && data.getM_aspd_takeout_status().equals("0")) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogMessage dialog = new DialogMessage((MainActivity) mContext, "提領記錄",
                            "編號 : " + data.getM_aspd_takeout_id() + "\n金額 : " + data.getFee() + " 元", "取消提領", "", "關閉", false);
                    dialog.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // This is the same execute2 call as the pick-up button, but with 2
                            // instead of 1 for the same take-out id.
                            paidApi().execute2(token, data.getM_aspd_takeout_id(), 2);
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralButton() {

                        }
                    });
                }
            });
        } else {
            // Refunded payments and take-outs past status "0" end here; clearing the listener and
            // clickability stops a recycled view acting on another row.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * Refund, void invoice and take-out cancel share this reply handling: "1" reloads the store's
     * list, anything else shows the backend's message.
     */
    private AuthorizedStorePaidApi paidApi() {
        // A new API object is built for each action, each with its own listener.
        AuthorizedStorePaidApi api = new AuthorizedStorePaidApi(mContext);
        api.setApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject json) {
                try {
                    if (json.getString("result").equals("1")) {
                        // Reloads through the same path as pull-to-refresh.
                        fragment.onSwipeToRefresh.onRefresh();
                    } else if (json.getString("systemCode").equals("SCID0000000009")) {
                        // The isVisible checks keep messages from appearing once the fragment is
                        // no longer shown.
                        if (fragment.isVisible()) ((MainActivity) mContext).errorHandler("SCID0000000009");
                    } else if (fragment.isVisible()) {
                        ((MainActivity) mContext).mSnackbarMessage(json.getString("title") + json.getString("description"));
                    }
                } catch (JSONException e) {
                    // A reply missing any key read above, such as systemCode on a non-"1" result,
                    // lands here and is only printed in debug builds.
                    if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }

            @Override
            public void onError(String error_title, String error_content) {

            }
        });
        return api;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Holds the row's views, found once at inflation, so rebinding a recycled row needs no
     * findViewById.
     */
    class ViewHolder {
        private TextView tv_datetime, tv_as_typeID, tv_type, tv_fee, tv_status, tv_paid_back, tv_bonus_point,
                tv_remark, tv_invoice_desc;
    }

    /**
     * The fragment has already appended the page to the list this adapter shows, so only the
     * view is refreshed here.
     */
    public void updateList(PaidAndTakeOutPojo paidAndTakeOutPojo) {
        // An empty Message is enough, because handleMessage ignores its contents and only redraws.
        handler.sendMessage(new Message());
    }
}
