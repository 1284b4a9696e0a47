/*
 * Lists the parking lots held in a MyData object as RecyclerView rows of name, address and a blue
 * marker icon, with the search keyword drawn in light grey inside the name. The constructor keeps
 * the non-null lots in a private list that drives row count and binding. onBindViewHolder tags
 * each row with the lot's index in myData's own list, and onClick forwards that tag through the
 * listener set by setOnItemClickListener. Callers therefore index myData's list, not the adapter's
 * rows.
 */
package com.app.uparking.GoogleSearch;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.GoogleSearch.Data.MyData;
import com.app.uparking.GoogleSearch.Data.S4c_parking_lot;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class SearchS4cPlotViewAdapter
        extends RecyclerView.Adapter<SearchS4cPlotViewAdapter.ViewHolder>
        implements View.OnClickListener {
    private List<S4c_parking_lot> s4c_parking_lots;
    private Context context;
    private MyData myData;
    private OnItemClickListener mOnItemClickListener = null;
    private String keyword;

    /**
     * Colours just the first exact, case-sensitive match. For example, with origin "Central Lot 5"
     * and keyword "Lot", indexOf gives 8 and the span runs from 8 to 11. No match leaves plain
     * text.
     */
    public static CharSequence matcherSearchText(String origin, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(origin);
        int start = origin.indexOf(keyword);
        if (start != -1) {
            builder.setSpan(new ForegroundColorSpan(Color.argb(255, 189, 189, 189)),
                    start, keyword.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A null myData or lot list yields an empty adapter, so getItemCount returns 0 and binding
     * never reaches myData. Null lots are left out, but the others keep their order.
     */
    public SearchS4cPlotViewAdapter(Context context, MyData myData, String keyword){
        this.myData = myData;
        this.context = context;
        this.keyword = keyword;
        s4c_parking_lots = new ArrayList<>();
        if (myData!= null && myData.getS4c_parking_lot() != null) {
            int len = myData.getS4c_parking_lot().size();
            for (int i = 0; i<len; i++){
                if (myData.getS4c_parking_lot().get(i) != null) {
                    s4c_parking_lots.add(myData.getS4c_parking_lot().get(i));
                }
            }
        }
    }
    @Override
    public int getItemCount() { return s4c_parking_lots.size();}

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // The tag holds the bound row's index in myData's list, which the click listener reads.
            // It is rewritten on every bind, so a recycled view reports its current row to onClick.
            S4c_parking_lot s4c_parking_lot = s4c_parking_lots.get(i);
            // This tag can differ from position i whenever null lots were skipped. With [A, null,
            // B] in myData, B sits at row 1 but is tagged 2. Because indexOf returns the first
            // equal element, equal duplicates report the same index.
            viewHolder.itemView.setTag(myData.getS4c_parking_lot().indexOf(s4c_parking_lot));
            viewHolder.txt_search_name.setText(matcherSearchText(s4c_parking_lot.getName(), keyword));
            viewHolder.txt_search_address.setText(s4c_parking_lot.getAddress());
            viewHolder.img_logo.setImageResource(R.mipmap.ic_space4car_marker_blue);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer set in onBindViewHolder. A click made before any
            // listener is registered is ignored.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_view_item, viewGroup, false);
        // Every row shares this adapter as its click handler, so the tag is the only thing that
        // identifies the clicked row.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_search_name;
        private TextView txt_search_address;
        private ImageView img_logo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_search_name = itemView.findViewById(R.id.txt_search_name);
            txt_search_address = itemView.findViewById(R.id.txt_search_address);
            img_logo = itemView.findViewById(R.id.img_logo);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
