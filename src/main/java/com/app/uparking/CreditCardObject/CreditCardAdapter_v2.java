/*
 * Binds the saved credit cards to a RecyclerView, showing each card as a masked number and its
 * expiry month and year. Every item view uses this adapter as its click and long-click listener.
 * onBindViewHolder stores the row position in the view's tag, and both handlers read that tag back
 * to report the position to the one OnItemClickListener. removeListItem removes the card from the
 * list the adapter was built with and redraws every row.
 */
package com.app.uparking.CreditCardObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.R;

import java.util.List;

public class CreditCardAdapter_v2 extends RecyclerView.Adapter<CreditCardAdapter_v2.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private List<CreditCard> mList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds only the most recently inflated item view; each onCreateViewHolder call overwrites it.
     */
    private View view;
    private CreditCardAdapter_v2.OnItemClickListener mOnItemClickListener = null;
    public CreditCardAdapter_v2(Context context, List<CreditCard> listitem) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = listitem;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public CreditCardAdapter_v2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.credit_card_item, parent , false);
        // The adapter handles clicks for all rows, so it learns which row was tapped only from the
        // tag set during binding.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditCardAdapter_v2.ViewHolder holder, int position) {
        // The tag is set again on every bind, so a recycled view reports its current position and
        // not the one it was first bound to.
        holder.itemView.setTag(position);
        // Masking keeps the last four digits of a 13-, 15- or 16-character number, e.g.
        // "1234567890123" becomes "xxxx-xxxx-xxxx-0123".
        if(mList.get(position).CreditCardNumber.length() == 16 || mList.get(position).CreditCardNumber.length() == 15 || mList.get(position).CreditCardNumber.length() == 13)
            holder.txt_card_numbers.setText( "xxxx-xxxx-xxxx-" + mList.get(position).CreditCardNumber.substring(mList.get(position).CreditCardNumber.length() - 4));

        // ValidDate must be at least six characters, read as the two-digit year at index 2–3 and
        // the month at index 4–5; e.g. "202512" displays as "12/25".
        holder.txt_card_datetime.setText(mList.get(position).ValidDate.substring(4, 6) + "/" + mList.get(position).ValidDate.substring(2, 4));
    }
    //itemView 的 click 監聽
    @Override
    public void onClick (View v){
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick((Integer) v.getTag(), false, false);
    }
    //itemView 的 long click 監聽
    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null){
            mOnItemClickListener.onItemLongClick((Integer) v.getTag(), false, false);
            // Returning true consumes the long press so no plain click follows; without a listener
            // it returns false and the press falls through.
            return true;
        }
        return false;
    }

    public void removeListItem (int removePos){
        mList.remove(removePos);
        // notifyDataSetChanged rebinds every row, which refreshes the position tags of all rows
        // after the removed one, since those positions shift down by one.
        notifyDataSetChanged();
    }

    //建立 ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView txt_card_numbers, txt_card_datetime;
        public ViewHolder (View itemView, Context context){
            super(itemView);
            txt_card_numbers = (TextView) itemView.findViewById(R.id.txt_card_numbers);
            txt_card_datetime = (TextView) itemView.findViewById(R.id.txt_card_datetime);
        }
    }
    //建置 OnItemClickListener 抽象方法
    public interface OnItemClickListener {
        public void onItemClick (int position, boolean isDel, boolean isScan);
        public void onItemLongClick(int position, boolean isDel, boolean isScan);
    }
    //建置 OnItemClickListener 宣告方法成員
    public void setOnItemClickListener (OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
}
