/*
 * Binds a list of Product_spec_array entries into rows that show a description, a secondary
 * description, a price, an optional Picasso-loaded thumbnail, a struck-through original price and
 * a discount label. onCreateViewHolder makes the adapter itself the click listener of every row
 * view. onBindViewHolder stores the row's position as the view's tag, and onClick reads that tag
 * back and passes the view and position to the listener given to setOnItemClickListener.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductSpecArrayAdapter extends RecyclerView.Adapter<ProductSpecArrayAdapter.ProductSpecArrayViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Product_spec_array> productSpecArrayList;

    public ProductSpecArrayAdapter(Context context, List<Product_spec_array> val) {
        this.productSpecArrayList = val;
        this.context = context;
    }

    @NonNull
    @Override
    public ProductSpecArrayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_spec_array_item, parent, false);
        // Clicks from every row come to onClick here, which depends on the position tag written in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new ProductSpecArrayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductSpecArrayViewHolder holder, int position) {
        // onClick casts this tag back to int, so it must be set on every bind. Recycled views then
        // report their current row rather than an earlier one.
        holder.itemView.setTag(position);
        Product_spec_array data = productSpecArrayList.get(position);
        // 設置TextView的文本
        holder.tv_AptsDescription.setText(data.getApts_description());
        holder.tv_AptsDescriptionSecondary.setText(data.getApts_description_secondary());
        holder.tv_AptsPrice.setText("$" + data.getApts_price());

        // 顯示圖片
        if (data.getFile_logs_array().size() > 0) {
            // Visibility is set in both branches on every bind because a recycled holder may still
            // be GONE from an earlier row or a failed load.
            holder.framelayoutApdtFileLog.setVisibility(View.VISIBLE);
            holder.imgApdtFileLog.setTag(data.getFile_logs_array());
            // The URL joins the first file log's full path directly to its thumbnail file name,
            // with no separator inserted between them.
            String imageUrl = data.getFile_logs_array().get(0).getFl_full_path() + data.getFile_logs_array().get(0).getFl_system_file_name_thumb();
            Uri myUri = Uri.parse(imageUrl);
            Picasso.get()
                    .load(myUri)
                    .into(holder.imgApdtFileLog, new Callback() {
                        @Override
                        public void onSuccess() {
                            // 圖片加載成功時的處理
                        }

                        // Only a failed load changes the layout: the frame is hidden so an empty
                        // image area is not left on screen, while success keeps the VISIBLE set
                        // above.
                        @Override
                        public void onError(Exception e) {
                            // 圖片加載失敗時的處理
                            holder.framelayoutApdtFileLog.setVisibility(View.GONE); // 隱藏Layout
                        }
                    });
        } else {
            holder.framelayoutApdtFileLog.setVisibility(View.GONE); // 隱藏Layout
        }

        if (data.getDiscount_plan_array().size() > 0) {
            // Only the first discount plan is checked. If its parameters exist and the sale fee is
            // above zero, the main price shows the sale fee and tv_SaleFee shows the list price
            // struck through; for example, a price of 100 with a sale fee of 80 shows $80 next to
            // a struck-through $100.
            if ((data.getDiscount_plan_array().get(0).getDcp_parameters_array() != null) && (data.getDiscount_plan_array().get(0).getDcp_parameters_array().getSale_fee() > 0)) {
                holder.tv_SaleFee.setVisibility(View.VISIBLE);
                holder.tv_AptsPrice.setText("$" + String.valueOf(data.getDiscount_plan_array().get(0).getDcp_parameters_array().getSale_fee()));
                holder.tv_SaleFee.setText("$" + data.getApts_price());
                holder.tv_SaleFee.setPaintFlags(holder.tv_SaleFee.getPaintFlags() | TextPaint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.tv_SaleFee.setVisibility(View.GONE);
            }
        } else {
            holder.tv_SaleFee.setVisibility(View.GONE);
        }

        // The label depends on how many discount plans there are. One plan shows that plan's
        // onsale description, several show the count followed by 項優惠 (for example, 3 plans give
        // "3項優惠"), and none hides the whole section.
        if (data.getDiscount_plan_array().size() == 1) {
            holder.relat_BonusDiscount.setVisibility(View.VISIBLE);
            holder.tv_onsaleDescription.setText(data.getDiscount_plan_array().get(0).getDcp_onsale_type_description());
        } else if (data.getDiscount_plan_array().size() > 1) {
            holder.relat_BonusDiscount.setVisibility(View.VISIBLE);
            holder.tv_onsaleDescription.setText(data.getDiscount_plan_array().size() + "項優惠");
        } else {
            holder.relat_BonusDiscount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productSpecArrayList.size();
    }

    @Override
    public void onClick(View view) {
        // A click that arrives before any listener is set is ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Looks up the row's child views once so that each bind can set them directly.
     */
    public class ProductSpecArrayViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_AptsDescription;
        public TextView tv_AptsDescriptionSecondary;
        public TextView tv_AptsPrice;
        public TextView tv_SaleFee;
        public FrameLayout framelayoutApdtFileLog;
        public ImageView imgApdtFileLog;
        public TextView tv_onsaleDescription;
        public RelativeLayout relat_BonusDiscount;
        public ProgressBar progress_Bar;

        public ProductSpecArrayViewHolder(@NonNull View view) {
            super(view);
            tv_AptsDescription = (TextView) view.findViewById(R.id.tv_AptsDescription);
            tv_SaleFee = (TextView) view.findViewById(R.id.tv_SaleFee);
            tv_AptsPrice = (TextView) view.findViewById(R.id.tv_AptsPrice);
            tv_AptsDescriptionSecondary = (TextView) view.findViewById(R.id.tv_AptsDescriptionSecondary);
            tv_onsaleDescription = (TextView) view.findViewById(R.id.tv_onsaleDescription);
            relat_BonusDiscount = (RelativeLayout) view.findViewById(R.id.relat_BonusDiscount);
            imgApdtFileLog = (ImageView) view.findViewById(R.id.imgApdtFileLog);
            framelayoutApdtFileLog = (FrameLayout) view.findViewById(R.id.framelayoutApdtFileLog);
        }
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds a single listener, and each call to the setter replaces the previous one.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //setter
    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
}
