/*
 * Lists the sub-spec items of a paid product, each with its name and its point price in green, and
 * reports row taps to an optional OnItemClickListener. Every inflated row uses the adapter as its
 * click listener. onBindViewHolder stores the row's current position in the root view's tag, and
 * onClick reads that tag back and passes it to the listener.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.ProductPaid.Subspec_detail_array;
import com.app.uparking.R;

import java.util.List;

public class MemeberRecordProductPaidSubsepcDetailArrayAdapter extends RecyclerView.Adapter<MemeberRecordProductPaidSubsepcDetailArrayAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Held by reference rather than copied, and it must be non-null because getItemCount reads its
     * size.
     */
    public List<Subspec_detail_array> subsepcDetailArrays;
    private Context context;

    public MemeberRecordProductPaidSubsepcDetailArrayAdapter(List<Subspec_detail_array> subsepcDetailArrays, Context context) {
        this.context = context;
        this.subsepcDetailArrays = subsepcDetailArrays;
    }

    @Override
    public int getItemCount() {
        return subsepcDetailArrays.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rewritten on every bind so that a recycled row reports the position it now shows.
        holder.rootView.setTag(position);
        Subspec_detail_array subspec_detail_array = subsepcDetailArrays.get(position);
        //商品名稱
        holder.tvAssdName.setText(subspec_detail_array.getAssd_name());
        //點數
        holder.tvAssdPrice.setTextColor(ContextCompat.getColor(context, R.color.green));
        holder.tvAssdPrice.setText(String.valueOf(subspec_detail_array.getAssd_price()));

    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView gives the row default layout params from
        // its layout manager.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subspec_detail_array_layout, null, false);
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    private OnItemClickListener mOnItemClickListener = null;

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView tvAssdName, tvAssdPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tvAssdName = (TextView) itemView.findViewById(R.id.tvAssdName);
            tvAssdPrice = (TextView) itemView.findViewById(R.id.tvAssdPrice);
        }
    }
}
