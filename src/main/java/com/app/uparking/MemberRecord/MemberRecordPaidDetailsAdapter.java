/*
 * Binds the point-history entries (paid details) of one MemberRecordPaid_data record to a
 * RecyclerView. The constructor copies the record's paid-details entries into _Paid_details, which
 * both the item count and the binding read. Each row shows the creation date and description,
 * shows the expiry date only when it is non-empty, and shows the point change coloured by its
 * sign.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberRecord.MemberRecordPaid_data;
import com.app.uparking.DAO.MemberRecord.Paid_details;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class MemberRecordPaidDetailsAdapter extends RecyclerView.Adapter<MemberRecordPaidDetailsAdapter.MyViewHolder> {

    private Context context;
    private String TAG = MemberRecordPaidDetailsAdapter.class.getSimpleName();
    /**
     * Record passed in by the caller. Rows are bound from the copy in _Paid_details, not from this
     * record.
     */
    private MemberRecordPaid_data _MemberRecordPaid_data;
    private List<Paid_details> _Paid_details;

    public MemberRecordPaidDetailsAdapter(MemberRecordPaid_data memberRecordPaid_data, Context context) {
        this.context = context;
        this._MemberRecordPaid_data = memberRecordPaid_data;
        _Paid_details = new ArrayList<>();
        // A null details list gives an adapter with no rows. Otherwise every entry, including any
        // null ones, is copied in order.
        if (_MemberRecordPaid_data.getPaid_details() != null){
            int count = _MemberRecordPaid_data.getPaid_details().size();

            for(int i = 0; i < count;i++) {
                if(_MemberRecordPaid_data.getPaid_details().size() != 0) {
                    _Paid_details.add(_MemberRecordPaid_data.getPaid_details().get(i));
                }
            }
        }
    }

    /**
     * The count comes from the copy, which onBindViewHolder also indexes.
     * Both hold the same entries after construction.
     */
    @Override
    public int getItemCount() {
        return _Paid_details.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Paid_details paid_details = _Paid_details.get(position);
        holder.tv_create_datetime.setText("建立日期 : " + paid_details.getCreate_datetime());
        holder.tv_description.setText("說明 : " + paid_details.getDescription());

        // An empty expiry string hides the line with GONE, so it takes no space. The else branch
        // makes it visible again in case this holder was recycled from a row where it had been
        // hidden.
        if (paid_details.getLimit_datetime().equals("")){
            holder.tv_limit_datetime.setVisibility(View.GONE);
        }
        else{
            holder.tv_limit_datetime.setText("到期日期 : " + paid_details.getLimit_datetime());
            holder.tv_limit_datetime.setVisibility(View.VISIBLE);
        }
        // A negative change is drawn in red as its absolute value, so -30 shows as "30". Zero and
        // positive values are drawn in green as they are.
        if (paid_details.getOrigin_point() < 0){
            holder.txt_get_point.setTextColor(ContextCompat.getColor(context,R.color.red));
            holder.txt_get_point.setText(String.valueOf(paid_details.getOrigin_point() * -1));
        }
        else{
            holder.txt_get_point.setTextColor(ContextCompat.getColor(context,R.color.green));
            holder.txt_get_point.setText(String.valueOf(paid_details.getOrigin_point()));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item's root layout parameters come from the layout
        // manager's defaults rather than from the XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memberpad_details_item, null, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up the four text views once per inflated row, so binding only sets text, colour and
     * visibility.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_create_datetime, tv_limit_datetime, tv_description, txt_get_point;
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tv_create_datetime = itemView.findViewById(R.id.tv_create_datetime);
            tv_limit_datetime = itemView.findViewById(R.id.tv_limit_datetime);
            tv_description = itemView.findViewById(R.id.tv_description);
            txt_get_point = itemView.findViewById(R.id.txt_get_point);
        }
    }
}
