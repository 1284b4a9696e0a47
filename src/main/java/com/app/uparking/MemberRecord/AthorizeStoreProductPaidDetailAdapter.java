/*
 * Lists each line item of a store product purchase with its unit price, specification, quantity,
 * any discount and the final amount paid. The constructor copies the item groups out of
 * ProductPaidData. onBindViewHolder works out the discount from the prices and the quantity. Taps
 * on a row's root view go to the adapter's own onClick, which reads the row position stored in the
 * view's tag and passes it to the registered OnItemClickListener.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.ProductPaid.As_product_paid_detail_group;
import com.app.uparking.DAO.ProductPaid.ProductPaidData;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 廠商商品購買付款明細
 */
public class AthorizeStoreProductPaidDetailAdapter extends RecyclerView.Adapter<AthorizeStoreProductPaidDetailAdapter.MyViewHolder> implements View.OnClickListener {

    private String TAG = "AthorizeStoreProductPaidDetailAdapter";
    private ProductPaidData _ProductPaidData;
    /**
     * Rows in the same order as the purchase's group list, so a row position is also an index into
     * that list.
     */
    private List<As_product_paid_detail_group> _AsProductPaidDetailGroups;

    /**
     * Stays null until setOnItemClickListener is called; until then row taps are ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;
    private Context context;

    public AthorizeStoreProductPaidDetailAdapter(ProductPaidData ProductPaidData, Context context) {
        this.context = context;
        _ProductPaidData = ProductPaidData;

        _AsProductPaidDetailGroups = new ArrayList<>();

        // A null group list leaves the adapter with zero rows.
        if (ProductPaidData.getAs_product_paid_detail_group() != null) {
            int Cardsize = ProductPaidData.getAs_product_paid_detail_group().size();
            for (int i = 0; i < Cardsize; i++) {
                if (ProductPaidData.getAs_product_paid_detail_group().size() != 0) {
                    _AsProductPaidDetailGroups.add(ProductPaidData.getAs_product_paid_detail_group().get(i));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return _AsProductPaidDetailGroups.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The adapter itself is the click listener on every row root, so one onClick serves all
        // rows and tells them apart by tag.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.memberpad_details_item, null, false);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag is reset on each bind, so a recycled view reports the position it shows now, not
        // the one it was created for.
        holder.rootView.setTag(position);

        //將位置保存在tag裡面，等到onclick可以取得資料

        final As_product_paid_detail_group item = _AsProductPaidDetailGroups.get(position);

        holder.tv_description.setText("商品單價 : $" + item.getApts_data().getApts_price());
        holder.tv_create_datetime.setText("商品規格 : " + item.getAppd_description());
        holder.tv_limit_datetime.setText("購買數量 : " + item.getAppd_quantity());

        // cost is the sum of every sub-spec option price across all groups. Example: unit price
        // 100, quantity 2, options 20 and 10 give cost 30 and total 200 + 60 = 260, so a paid
        // total of 230 shows a discount of 30.
        int cost = 0;
        if (item.getSubspec_group_detail_array() != null && item.getSubspec_group_detail_array().size() > 0) {
            for (int idx = 0; idx < item.getSubspec_group_detail_array().size(); idx++) {
                for (int j = 0; j < item.getSubspec_group_detail_array().get(idx).getSubsepc_detail_array().size(); j++) {
                    // The prices are strings and are parsed here, so each one must be a plain
                    // integer.
                    cost += Integer.valueOf(item.getSubspec_group_detail_array().get(idx).getSubsepc_detail_array().get(j).getAssd_price());
                }
            }
        }
        //計算一項商品(不含子商品規格)的總額
        int total = Integer.parseInt(item.getApts_data().getApts_price()) * Integer.parseInt(item.getAppd_quantity());
        //計算一項商品(含子商品規格)的總額
        total += cost * Integer.parseInt(item.getAppd_quantity());
        //折扣金額＝含子商品規格商品總額-折扣後的金額
        int freeparking = total - Integer.parseInt(item.getAppd_total_price());
        //有打折才顯示所省下的金額
        if (freeparking > 0) {
            // Shown only for a positive difference; zero or a paid total above the computed one
            // hides it. The else branch also clears a discount left over on a recycled row.
            holder.tv_discountPrice.setVisibility(View.VISIBLE);
            holder.tv_discountPrice.setText(String.valueOf("折扣金額 : $" + freeparking));
        } else
            holder.tv_discountPrice.setVisibility(View.GONE);

        holder.txt_get_point.setTextColor(ContextCompat.getColor(context, R.color.green));
        // The paid total is shown exactly as the server sent it, in green.
        holder.txt_get_point.setText(String.valueOf(item.getAppd_total_price()));
    }


    /**
     * 設定recyclerview的監聽
     *
     * @param mOnItemClickListener 點擊項目時的回調
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, taps do nothing.
        if (mOnItemClickListener != null) {
            //这里通过回调的方式传入点击的view和数据
            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_get_point;
        private TextView tv_discountPrice;
        private TextView tv_description;
        private TextView tv_create_datetime;
        private TextView tv_limit_datetime;
        /**
         * Root of the row, which holds the position tag read in onClick.
         */
        View rootView;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;

            tv_create_datetime = view.findViewById(R.id.tv_create_datetime);
            tv_limit_datetime = view.findViewById(R.id.tv_limit_datetime);
            tv_description = view.findViewById(R.id.tv_description);

            txt_get_point = view.findViewById(R.id.txt_get_point);
            tv_discountPrice = view.findViewById(R.id.tv_discountPrice);
        }
    }

    /**
     * 设置点击事件
     */
    public interface OnItemClickListener {
        /**
         * data is the tapped row's position in the adapter list.
         */
        void onItemClick(View view, int data);
    }
}
