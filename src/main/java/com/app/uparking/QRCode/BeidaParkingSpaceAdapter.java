/*
 * Shows the parking spaces of one plot as a single-choice list of radio buttons and reports the
 * tapped row to a listener. The constructor copies the non-null entries of the plot data into
 * items. onBindViewHolder enables each button from its entrance-select flag and checks only the
 * row held in mSelectedPos. A tap stores that row's position, rebinds every row so the previous
 * check clears, then calls the listener from setOnItemClickListener, which has to be set before
 * any row is tapped.
 */
package com.app.uparking.QRCode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.Plot301Data;
import com.app.uparking.DAO.Plot301_data;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import java.util.ArrayList;
import java.util.List;

public class BeidaParkingSpaceAdapter extends RecyclerView.Adapter<BeidaParkingSpaceAdapter.ViewHolder> {
    Context context;
    Plot301Data plotData;
    List<Plot301_data> items;
    private LayoutInflater inflater;
    private View view;

    private int layoutPosition;
    /**
     * Adapter position of the checked row; -1 means no row is checked, so a fresh list shows every
     * button unchecked.
     */
    private int mSelectedPos = -1;
    private boolean isChecked = false;

    /*
    Constructor
     */
    public BeidaParkingSpaceAdapter(Context context, Plot301Data data) {
        this.context = context;
        this.plotData = data;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<Plot301_data>();

        // Null entries are skipped, so positions in items can differ from indices in
        // plotData.getData(): entries [a, null, b] give items [a, b], with b at position 1.
        if (plotData.getData() != null)
        {
            for (int i=0; i< plotData.getData().size(); i++)
            {
                if (plotData.getData().get(i) != null)
                    this.items.add(plotData.getData().get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BeidaParkingSpaceAdapter.ViewHolder holder, int position) {
        // Only the exact string "0" disables the button and any other value enables it, so a
        // recycled view never keeps the state of an earlier row.
        if (items.get(position).getM_pk_is_entrance_select_enable().equals("0"))
        {
            holder.radioButton.setEnabled(false);
        }
        else
        {
            holder.radioButton.setEnabled(true);
        }

        holder.radioButton.setChecked(mSelectedPos == position);
        holder.bind(position);
    }

    @NonNull
    @Override
    public BeidaParkingSpaceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = this.inflater.inflate(R.layout.qr_scanner_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, context);
        return viewHolder;
    }

    // Stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            LinearLayout linear_Radio = (LinearLayout) itemView.findViewById(R.id.linear_Radio);

            radioButton = (RadioButton) itemView.findViewById(R.id.rd_Numeber);
        }

        void bind(int position) {
            radioButton.setText(items.get(position).getM_pk_number());

            View.OnClickListener clickRadio = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds all rows against the new mSelectedPos, so only
                    // this row stays checked.
                    mSelectedPos = getAdapterPosition();
                    notifyDataSetChanged();
                    if (UparkingConst.DEBUG(context)) {
                        Toast.makeText(context, "這是測試版 : position" + position + ", " + items.get(position).getM_pk_id(), Toast.LENGTH_SHORT).show();
                    }
                    // The listener gets the position captured in bind, which the fragment uses to
                    // index items.
                    mOnItemClickListener.onItemClick(itemView, position);
                }
            };
            radioButton.setOnClickListener(clickRadio);
            // The button and the whole row share one handler, so tapping anywhere on the row
            // selects it.
            itemView.setOnClickListener(clickRadio);
        }
    }
    //click事件
    private OnItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
