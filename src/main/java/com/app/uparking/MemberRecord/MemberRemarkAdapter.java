/*
 * Lists a complaint record's remarks in a RecyclerView, one row per remark showing its creation
 * date, title and description. The constructor copies the remark list out of the
 * MemberRecordComplaint_data once, so later additions to that list do not reach the adapter. A
 * null remark list gives zero rows.
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.MemberRecord.MemberRecordComplaint_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Remark_data;
import com.app.uparking.R;

import java.util.ArrayList;
import java.util.List;

public class MemberRemarkAdapter extends RecyclerView.Adapter<MemberRemarkAdapter.MyViewHolder> {
    private String TAG = MemberRemarkAdapter.class.getSimpleName();
    private MemberRecordComplaint_data _MemberRecordComplaint_data;
    private List<Remark_data> listMemberRemark_data;
    private Context context;

    /**
     * The complaint data itself must be non-null because it is read directly. Each remark is
     * copied in order, null entries included.
     */
    public MemberRemarkAdapter(MemberRecordComplaint_data _MemberRecordComplaint_data, Context context) {
        this.context = context;
        this._MemberRecordComplaint_data = _MemberRecordComplaint_data;
        listMemberRemark_data = new ArrayList<>();
        if (_MemberRecordComplaint_data.getRemark_data() != null) {
            for (int i = 0, j = _MemberRecordComplaint_data.getRemark_data().size(); i < j; i++) {
                if (_MemberRecordComplaint_data.getRemark_data().size() != 0) {
                    listMemberRemark_data.add(_MemberRecordComplaint_data.getRemark_data().get(i));
                }
            }
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView tv_create_datetime,//建立日期
                tv_title, //備註標題
                tv_description;  //備註內容
        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tv_create_datetime = (TextView) itemView.findViewById(R.id.tv_create_datetime);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }

    @Override
    public int getItemCount() {
        return listMemberRemark_data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each text is prefixed with its Chinese label; for example, a title X shows as "備註標題 :
        // X".
        Remark_data remark_data = listMemberRemark_data.get(position);

        //建立日期
        holder.tv_create_datetime.setText("建立日期 : " +  remark_data.getRmk_create_datetime());
        //備註標題
        holder.tv_title.setText("備註標題 : " +  remark_data.getRmk_title());
        //備註內容
        holder.tv_description.setText("備註內容 : " + remark_data.getRmk_description());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row takes its layout params from the RecyclerView's
        // layout manager; MemberRmkFragment's manager supplies full width and wrap-content height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_rmk_layout, null, false);
        return new MyViewHolder(view);
    }
}
