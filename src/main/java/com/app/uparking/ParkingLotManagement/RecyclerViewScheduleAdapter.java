/*
 * Binds parking-space pricing schedules to RecyclerView rows. Each row shows the description,
 * booking count, date range, price type and amount, plus an edit icon and a delete checkbox. The
 * constructor copies the non-null schedules into the adapter's own list and seeds a static map
 * from position to checked state. updateList appends more schedules, resets that map, then sends a
 * message to a main-looper Handler that calls notifyDataSetChanged. Checkbox changes write to the
 * map and to the owning ScheduleFragment's selectedPplIds, and the edit icon opens
 * ParkingPricingManagementFragment with the schedule serialized to JSON.
 */
package com.app.uparking.ParkingLotManagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.Schedule_data;
import com.app.uparking.DAO.SchedulesData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerViewScheduleAdapter extends RecyclerView.Adapter<RecyclerViewScheduleAdapter.ViewHolder>{
    private String TAG = "ScheduleAdapter";

    /**
     * Rows shown by the adapter, in display order. Nothing in this class removes entries, so the
     * list only grows, and the keys of isSelected are positions in it.
     */
    private List<Schedule_data> schedule_data;
    private Context mContext;
    private SchedulesData schedulesData;
    Handler messageHandler;
    private int checkNum;
    public static ArrayList<String> m_ppl_id = new ArrayList<>();
    /**
     * Checked state per row position. The field is static, so all instances share one map, and
     * each constructor or updateList call replaces it with a new map.
     */
    private static HashMap<Integer,Boolean> isSelected;
    /**
     * Fragment whose mSchedulesData and selectedPplIds the checkbox listener reads and changes.
     */
    ScheduleFragment scheduleFragment;

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
        RecyclerViewScheduleAdapter.isSelected = isSelected;
    }

    /**
     * A null schedulesData leaves the list empty. Opening the edit screen casts mContext to
     * MainActivity, so the edit icon needs a MainActivity context.
     */
    public RecyclerViewScheduleAdapter(SchedulesData schedulesData, Context mContext,ScheduleFragment scheduleFragment) {
        this.mContext = mContext;
        this.schedulesData = schedulesData;
        this.scheduleFragment = scheduleFragment;
        this.schedule_data = new ArrayList<>();
        this.isSelected = new HashMap<>();
        initData();
    }
    @Override
    public int getItemCount() {
        return schedule_data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView descriptionText;
        TextView typeText;
        TextView startDateTimeText;
        TextView amountText;
        ImageView editButton;
        CheckBox deleteCheckBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.descriptionText = (TextView)itemView.findViewById(R.id.lblDescription);
            this.typeText = (TextView)itemView.findViewById(R.id.lblScheduleType);
            this.startDateTimeText = (TextView)itemView.findViewById(R.id.lblScheduleStartDateTime);
            this.amountText =  (TextView)itemView.findViewById(R.id.lblAmount);
            this.editButton = (ImageView)itemView.findViewById(R.id.btnEditSchedule);
            this.deleteCheckBox = (CheckBox)itemView.findViewById(R.id.ch_deletSchedule);
        }
    }

    /**
     * Runs once from the constructor and also creates messageHandler, which updateList sends to. A
     * non-null schedulesData must return a non-null getData(), because its size is read without a
     * check.
     */
    public void initData(){
        if (schedulesData!=null){
            int sch = schedulesData.getData().size();
            // A null entry is skipped, and each kept entry is keyed by its position in this
            // adapter's list in the selection map.
            for (int i=0;i<sch;i++) {
                if(schedulesData.getData().get(i)!=null) {
                    schedule_data.add(schedulesData.getData().get(i));
                    // size() - 1 is the index of the entry just added, so data [a, null, b] gives
                    // key 0 for a and key 1 for b.
                    getIsSelected().put(schedule_data.size() - 1, false);
                }
            }
        }
        //在handler里面处理ui操作
        messageHandler = new Handler(Looper.getMainLooper()){

            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewScheduleAdapter.ViewHolder holder, final int position) {
        final Schedule_data schedule = schedule_data.get(position);
        if(UparkingConst.DEBUG(mContext)){
            // In debug mode the ppl id is appended to the type text already in the view. The
            // branches for types 1, 1001, 1002 and 1003 below overwrite that text.
            holder.typeText.setText(holder.typeText.getText()+","+schedule.getM_ppl_id());
        }
        holder.descriptionText.setText(schedule.getM_ppl_price_member_description()+"("+schedule.getM_booking_cnt()+"筆預約記錄)");
        // Replaces the line set just above, which reads "null(...)" when the description is null.
        if(schedule.getM_ppl_price_member_description()==null||schedule.getM_ppl_price_member_description().equals("")){
            holder.descriptionText.setText("空位時段"+"("+schedule.getM_booking_cnt()+"筆預約記錄)");
        }
        // Equal dates print the date once, as "D T1 ~ T2"; otherwise the line reads "D1 T1 ~ D2
        // T2".
        if(schedule.getM_ppl_start_date().equals(schedule.getM_ppl_end_date())) {
            holder.startDateTimeText.setText(schedule.getM_ppl_start_date() + " " + schedule.getM_ppl_start_time() + " ~ " + schedule.getM_ppl_end_time());
        }else{
            holder.startDateTimeText.setText(schedule.getM_ppl_start_date() + " " + schedule.getM_ppl_start_time() + " ~ " + schedule.getM_ppl_end_date() + " " + schedule.getM_ppl_end_time());
        }

        // Type "1" is temporary parking, with a half-hour rate and a daily cap. 1001, 1002 and
        // 1003 are daily, monthly and yearly; only monthly shows an amount, daily and yearly
        // clear the amount line. Any other code leaves the type and amount text as they were.
        if (!schedule.getM_ppl_price_type().equals("1")){
            if (schedule.getM_ppl_price_type().equals("1001")) {
                if(UparkingConst.DEBUG(mContext)){
                    holder.typeText.setText("日租" + " , " +schedule.getM_ppl_id());
                }else {
                    holder.typeText.setText("日租");
                }
                holder.amountText.setText("");
            } else if (schedule.getM_ppl_price_type().equals("1002")) {
                if(UparkingConst.DEBUG(mContext)) {
                    holder.typeText.setText("月租" + " , " +schedule.getM_ppl_id());
                }else{
                    holder.typeText.setText("月租");
                }
                holder.amountText.setText("月租費用 : " + schedule.getM_ppl_price_points()+"元");
            } else if (schedule.getM_ppl_price_type().equals("1003")) {
                if(UparkingConst.DEBUG(mContext)) {
                    holder.typeText.setText("年租" + " , " +schedule.getM_ppl_id() );
                }else {
                    holder.typeText.setText("年租");
                }
                holder.amountText.setText("");
            }
        }else{
            if(UparkingConst.DEBUG(mContext)) {
                holder.typeText.setText("臨時停車" + " , " +schedule.getM_ppl_id() );
            }else{
                holder.typeText.setText("臨時停車");
            }
            holder.amountText.setText("每半小時費率/每日最高 : " + schedule.getM_ppl_price_points() + "元" + " / " + schedule.getM_ppl_daily_max_price() + "元");
        }
        // The schedule is kept as the icon's tag, and the click handler reads it back from the
        // clicked view.
        holder.editButton.setTag(schedule);
        holder.editButton.setClickable(false);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the ppl id under "schedules" and the whole schedule as Gson JSON under
                // "schedules_raw".
                Fragment fragment = new ParkingPricingManagementFragment();
                Bundle bundle = new Bundle();
                Schedule_data schedule = (Schedule_data) v.getTag();
                Gson gson =  new Gson();
                String parse = gson.toJson(schedule);
                bundle.putString("schedules", schedule.getM_ppl_id());
                bundle.putString("schedules_raw", parse);
                fragment.setArguments(bundle);
                ((MainActivity) mContext).addFragment(fragment);
            }
        });

        // This listener is attached before setChecked below, so restoring the saved state also
        // fires it. A true entry adds the id to selectedPplIds again, and a false entry removes
        // it. The captured position is used as an index into scheduleFragment.mSchedulesData.
        holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getIsSelected().put(position, isChecked);
                if(isChecked){
                   String schedule=scheduleFragment.mSchedulesData.getData().get(position).getM_ppl_id();
                    scheduleFragment.selectedPplIds.add(schedule);
                }else {
                    scheduleFragment.selectedPplIds.remove(scheduleFragment.mSchedulesData.getData().get(position).getM_ppl_id());
                }
            }
        });
        // Unboxing get(position) needs an entry for every position below getItemCount. initData
        // and updateList each add one per row.
        holder.deleteCheckBox.setChecked(getIsSelected().get(position));
    }

    @NonNull
    @Override
    public RecyclerViewScheduleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row inflates parkingspace_schedule_item without attaching it, so the RecyclerView
        // attaches it itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.parkingspace_schedule_item,parent,false));
    }

    /**
     * Appends to the current list instead of replacing it, then marks every row, old and new, as
     * unchecked. A null getData() adds nothing, and existing rows are still marked unchecked. The
     * refresh is posted, so the list changes before the views do.
     */
    public void updateList(SchedulesData schedulesData){
        // The map is static, so replacing it also clears selections held through any other
        // instance.
        this.isSelected = new HashMap<>();
        if(schedulesData.getData()!=null) {
            int sch = schedulesData.getData().size();
            for (int i = 0; i < sch; i++) {
                if(schedulesData.getData().get(i)!=null) {
                    schedule_data.add(schedulesData.getData().get(i));
                }
            }
        }
        for (int i = 0; i < schedule_data.size(); i++) {
            getIsSelected().put(i, false);
        }
        // The message carries nothing; handleMessage only calls notifyDataSetChanged.
        messageHandler.sendMessage(new Message());
    }
}
