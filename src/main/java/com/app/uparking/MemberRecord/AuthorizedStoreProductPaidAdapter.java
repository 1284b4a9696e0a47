/*
 * Lists a member's paid product orders from authorized stores as an expandable list, with one
 * group row per non-null ProductPaidData and no children. Records enter list_productPaidData from
 * the constructor and from updateList. updateList appends and then sends a message to a
 * main-looper Handler, which calls notifyDataSetChanged. getGroupView fills a recycled row through
 * a ViewHolder and hides each field whose value is missing or empty. It also formats fee and bonus
 * points with thousands grouping. Finally it wires a report button that opens ComplanitFragment
 * for that order through MainActivity.addFragment.
 */
package com.app.uparking.MemberRecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.Complaint.ComplanitFragment;
import com.app.uparking.DAO.ProductPaid.ProductPaidData;
import com.app.uparking.DAO.ProductPaid.ProductPaidResponse;
import com.app.uparking.MainActivity;
import com.app.uparking.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AuthorizedStoreProductPaidAdapter extends BaseExpandableListAdapter {
    private ProductPaidResponse productPaidResponse;
    private Context mContext;
    private List<ProductPaidData> list_productPaidData = null;
    private Dialog showElectronicReceiptDialog;


    /**
     * Created on the main looper in the constructor so the refresh that updateList requests runs
     * on the UI thread.
     */
    private Handler handler;

    /**
     * Copies the response's non-null entries into list_productPaidData, the source for the group
     * methods. A null getData() leaves the list empty.
     */
    public AuthorizedStoreProductPaidAdapter(Context context, ProductPaidResponse productPaidResponse) {
        mContext = context;
        list_productPaidData = new ArrayList<>();
        this.productPaidResponse = productPaidResponse;
        if (productPaidResponse.getData() != null) {
            int size = this.productPaidResponse.getData().size();
            for (int i = 0; i < size; i++) {
                if (this.productPaidResponse.getData().get(i) != null)
                    list_productPaidData.add(this.productPaidResponse.getData().get(i));
            }
        }


        //用來接從Service or BroadcastReceiver or 其他執行緒回來的資料
        //需要在UI做更新的動作，就在Handler內進行

        handler = new Handler(Looper.getMainLooper()) {
            // Any message, whatever it holds, triggers a full notifyDataSetChanged; updateList
            // sends an empty Message.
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No group has children, so rows never expand into sub-items and getChildView's null is
        // not reached.
        return 0;
    }

    /**
     * Reads list_productPaidData, which holds the non-null entries of every response received.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return list_productPaidData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list_productPaidData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position. Since updateList only appends, existing rows keep their
        // positions and ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ProductPaidData productPaidData = list_productPaidData.get(groupPosition);
        ViewHolder viewHolder;
        // Layout inflation and view lookups happen once per new row; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.authorizestore_product_paid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_apdt_description = convertView.findViewById(R.id.tv_apdt_description);
            viewHolder.tv_receiver_name = convertView.findViewById(R.id.tv_receiver_name);
            viewHolder.tv_as_anme = convertView.findViewById(R.id.tv_as_anme);
            viewHolder.tv_apdt_anme = convertView.findViewById(R.id.tv_apdt_anme);
            viewHolder.tv_receiver_address = convertView.findViewById(R.id.tv_receiver_address);
            viewHolder.tv_receiver_cellphone = convertView.findViewById(R.id.tv_receiver_cellphone);
            viewHolder.tv_receiver_email = convertView.findViewById(R.id.tv_receiver_email);
            viewHolder.tv_aptd_pay_datetime = convertView.findViewById(R.id.tv_aptd_pay_datetime);
            viewHolder.tv_aptd_fee = convertView.findViewById(R.id.tv_aptd_fee);
            viewHolder.tv_invoice = convertView.findViewById(R.id.tv_invoice);
            viewHolder.tv_bonus_points = convertView.findViewById(R.id.tv_bonus_points);
            viewHolder.tv_text = convertView.findViewById(R.id.tv_text);
            viewHolder.btn_store_report = convertView.findViewById(R.id.btn_store_report);
            viewHolder.image_viewDetails = convertView.findViewById(R.id.image_viewDetails);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing apdt_data makes the description INVISIBLE rather than GONE, so the row keeps
        // its space. The store name and product name below follow the same rule.
        if (productPaidData.getApdt_data() != null) {
            viewHolder.tv_apdt_description.setVisibility(View.VISIBLE);
            viewHolder.tv_apdt_description.setText(productPaidData.getApdt_data().getApdt_description());
        } else
            viewHolder.tv_apdt_description.setVisibility(View.INVISIBLE);

        if (productPaidData.getAuthorized_store_data() != null) {
            viewHolder.tv_as_anme.setVisibility(View.VISIBLE);
            viewHolder.tv_as_anme.setText(productPaidData.getAuthorized_store_data().getM_as_name());
        } else
            viewHolder.tv_as_anme.setVisibility(View.INVISIBLE);

        if (productPaidData.getApdt_data() != null) {
            viewHolder.tv_apdt_anme.setVisibility(View.VISIBLE);
            viewHolder.tv_apdt_anme.setText(productPaidData.getApdt_data().getApdt_name());
        } else
            viewHolder.tv_apdt_anme.setVisibility(View.INVISIBLE);

        // The receiver fields, fee, bonus point and invoice number are compared with equals, so
        // their getters must return non-null strings or this throws NullPointerException. An empty
        // string hides the line with GONE. Only the pay datetime below also accepts null.
        if (productPaidData.getReceiverName().equals("")) {
            viewHolder.tv_receiver_name.setVisibility(View.GONE);
        } else {
            viewHolder.tv_receiver_name.setVisibility(View.VISIBLE);
            viewHolder.tv_receiver_name.setText("收件者姓名: " + productPaidData.getReceiverName());
        }

        if (productPaidData.getReceiverAddress().equals("")) {
            viewHolder.tv_receiver_address.setVisibility(View.GONE);
        } else {
            viewHolder.tv_receiver_address.setVisibility(View.VISIBLE);
            viewHolder.tv_receiver_address.setText("收件者地址: " + productPaidData.getReceiverAddress());
        }

        if (productPaidData.getReceiverCellphone().equals("")) {
            viewHolder.tv_receiver_cellphone.setVisibility(View.GONE);
        } else {
            viewHolder.tv_receiver_cellphone.setVisibility(View.VISIBLE);
            viewHolder.tv_receiver_cellphone.setText("收件者電話: " + productPaidData.getReceiverCellphone());
        }

        if (productPaidData.getReceiverEmail().equals("")) {
            viewHolder.tv_receiver_email.setVisibility(View.GONE);
        } else {
            viewHolder.tv_receiver_email.setVisibility(View.VISIBLE);
            viewHolder.tv_receiver_email.setText("收件者郵件: " + productPaidData.getReceiverEmail());
        }

        // Null and empty both hide the pay time; otherwise it is shown after its label unchanged.
        if (productPaidData.getAptdPayDatetime() == null || productPaidData.getAptdPayDatetime().equals("")) {
            viewHolder.tv_aptd_pay_datetime.setVisibility(View.GONE);
        } else {
            viewHolder.tv_aptd_pay_datetime.setVisibility(View.VISIBLE);
            viewHolder.tv_aptd_pay_datetime.setText("付款於: " + productPaidData.getAptdPayDatetime());
        }

        if (productPaidData.getAptdFee().equals("")) {
            viewHolder.tv_aptd_fee.setVisibility(View.GONE);
        } else {
            viewHolder.tv_aptd_fee.setVisibility(View.VISIBLE);
            // The fee string must parse as an int, or parseInt throws NumberFormatException. The
            // "#,###" pattern then groups thousands; for example, "12500" becomes "12,500" in a
            // comma-grouping locale and is followed by "元".
            DecimalFormat g = new DecimalFormat("#,###");
            viewHolder.tv_aptd_fee.setText("交易金額: " + g.format(Integer.parseInt(productPaidData.getAptdFee())) + "元");
        }
        // The label and the number sit in two TextViews, so both are hidden or shown together.
        if (productPaidData.getBonus_point().equals("")) {
            viewHolder.tv_bonus_points.setVisibility(View.GONE);
            viewHolder.tv_text.setVisibility(View.GONE);
        } else {
            viewHolder.tv_bonus_points.setVisibility(View.VISIBLE);
            viewHolder.tv_text.setVisibility(View.VISIBLE);
            viewHolder.tv_text.setText("紅利點數折抵: ");
            DecimalFormat g = new DecimalFormat("#,###");
            // Same parsing rule as the fee: "1200" is shown as "1,200點", and a non-numeric string
            // throws NumberFormatException.
            viewHolder.tv_bonus_points.setText(g.format(Integer.parseInt(productPaidData.getBonus_point())) + "點");
        }

        if (productPaidData.getInvoiceNumber().equals("")) {
            viewHolder.tv_invoice.setVisibility(View.GONE);
        } else {
            viewHolder.tv_invoice.setVisibility(View.VISIBLE);
            viewHolder.tv_invoice.setText("發票號碼: " + productPaidData.getInvoiceNumber());
        }

        // A new listener is set on every bind so a recycled row reports the record it now shows;
        // the listener captures this position's productPaidData.
        viewHolder.btn_store_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ComplanitFragment receives a fixed cpl_type and this order's aptd id as cpl_id
                // through its argument Bundle.
                Fragment fragment = new ComplanitFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cpl_type", "21");
                bundle.putString("cpl_id", productPaidData.getAptdId());
                // Arguments are attached before the fragment is handed over. The cast on the next
                // line requires mContext to be a MainActivity, or the tap throws
                // ClassCastException.
                fragment.setArguments(bundle);
                ((MainActivity) mContext).addFragment(fragment);
            }
        });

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

        private TextView tv_apdt_description, tv_apdt_anme, tv_as_anme, tv_receiver_name, tv_receiver_address,
                tv_receiver_cellphone, tv_receiver_email, tv_aptd_pay_datetime,
                tv_aptd_fee, tv_invoice, tv_bonus_points,tv_text;
        private LinearLayout btn_store_report;
        private ImageView image_viewDetails;
    }

    /**
     * Adds the non-null orders of productPaidResponse after the existing ones without clearing the
     * list, so repeated calls with the same response duplicate rows. productPaidResponse must be
     * non-null.
     */
    public void updateList(ProductPaidResponse productPaidResponse) {

        if (productPaidResponse.getData() != null) {
            int size = productPaidResponse.getData().size();
            for (int i = 0; i < size; i++) {
                if (productPaidResponse.getData().get(i) != null)
                    list_productPaidData.add(productPaidResponse.getData().get(i));
            }
        }
        //更新資料後，發送訊息讓Handler進行更新畫面功能
        handler.sendMessage(new Message());
    }
}
