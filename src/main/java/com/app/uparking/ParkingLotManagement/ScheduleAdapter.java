/*
 * Presents parking-space pricing schedules as the groups of an expandable list with no children.
 * Each group row shows the description, booking count, date range, price type and amount, plus an
 * edit icon and a delete checkbox. The constructor copies the non-null schedules and seeds a
 * static map from group position to checked state. getGroupView fills recycled row views through a
 * ViewHolder stored in the view's tag. updateList appends schedules, resets the map and sends a
 * message to a main-looper Handler that calls notifyDataSetChanged.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.uparking.DAO.Schedule_data;
import com.app.uparking.DAO.SchedulesData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleAdapter extends BaseExpandableListAdapter {
    private String TAG = "ScheduleAdapter";

    /**
     * Groups in display order. Keys of isSelected are indexes here, and nothing in this class
     * removes entries.
     */
    private List<Schedule_data> schedule_data;
    private Context mContext;
    private SchedulesData schedulesData;
    Handler messageHandler;
    private int checkNum;
    public static ArrayList<String> m_ppl_id = new ArrayList<>();
    /**
     * Static, so all instances share one map. The constructor and updateList each swap in a new
     * one.
     */
    private static HashMap<Integer,Boolean> isSelected;
    /**
     * Fragment whose mSchedulesData and selectedPplIds the checkbox listener reads and edits.
     */
    ScheduleFragment scheduleFragment;

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
        ScheduleAdapter.isSelected = isSelected;
    }


    public static class ViewHolder{
        TextView descriptionText;
        TextView typeText;
        TextView startDateTimeText;
        TextView amountText;
        ImageView editButton;
        CheckBox deleteCheckBox;
    }

    /**
     * A null schedulesData gives zero groups. The edit icon casts mContext to MainActivity, so the
     * context must be one.
     */
    public ScheduleAdapter(SchedulesData schedulesData, Context mContext,ScheduleFragment scheduleFragment) {
        this.mContext = mContext;
        this.schedulesData = schedulesData;
        this.scheduleFragment = scheduleFragment;
        this.schedule_data = new ArrayList<>();
        this.isSelected = new HashMap<>();
        initData();
    }
    @Override
    public Object getChild(int arg0, int arg1) {
        return null;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        return arg1;
    }

    @Override
    public View getChildView(int arg0, int arg1, boolean arg2, View arg3,ViewGroup arg4) {

        return null;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Every group reports zero children, so the list has no child rows to request through
        // getChild or getChildView.
        return 0;
    }

    @Override
    public Object getGroup(int arg0) {
        return schedule_data.get(arg0);
    }

    @Override
    public int getGroupCount() {

        return schedule_data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        // A group's id is its position. With hasStableIds true, an id matches the same schedule
        // only while rows are added at the end, as updateList does.
        return groupPosition;
    }



    @Override
    public View getGroupView(final int groupPosition, boolean arg1, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Schedule_data schedule = schedule_data.get(groupPosition);
        // A new view is inflated only when none is recycled; its views are looked up once and kept
        // in the tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.parkingspace_schedule_item, parent,false);

            holder.descriptionText = (TextView)convertView.findViewById(R.id.lblDescription);
            holder.typeText = (TextView)convertView.findViewById(R.id.lblScheduleType);
            holder.startDateTimeText = (TextView)convertView.findViewById(R.id.lblScheduleStartDateTime);
            holder.amountText =  (TextView)convertView.findViewById(R.id.lblAmount);
            holder.editButton = (ImageView)convertView.findViewById(R.id.btnEditSchedule);
            holder.deleteCheckBox = (CheckBox)convertView.findViewById(R.id.ch_deletSchedule);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UparkingUtil.GetMemberInfo(mContext);
        if(UparkingConst.DEBUG(mContext)){
            // On a recycled view this appends to the previous group's type text. The known price
            // types overwrite it below.
            holder.typeText.setText(holder.typeText.getText()+","+schedule.getM_ppl_id());
        }
        holder.descriptionText.setText(schedule.getM_ppl_price_member_description()+"("+schedule.getM_booking_cnt()+"筆預約記錄)");
        // Overrides the line above, which shows "null(...)" when the description is null.
        if(schedule.getM_ppl_price_member_description()==null||schedule.getM_ppl_price_member_description().equals("")){
            holder.descriptionText.setText("空位時段"+"("+schedule.getM_booking_cnt()+"筆預約記錄)");
        }
        // Same start and end date: "D T1 ~ T2"; different dates: "D1 T1 ~ D2 T2".
        if(schedule.getM_ppl_start_date().equals(schedule.getM_ppl_end_date())) {
            holder.startDateTimeText.setText(schedule.getM_ppl_start_date() + " " + schedule.getM_ppl_start_time() + " ~ " + schedule.getM_ppl_end_time());
        }else{
            holder.startDateTimeText.setText(schedule.getM_ppl_start_date() + " " + schedule.getM_ppl_start_time() + " ~ " + schedule.getM_ppl_end_date() + " " + schedule.getM_ppl_end_time());
        }

        // Type "1" is temporary parking, with a half-hour rate and a daily cap. 1001, 1002 and
        // 1003 are daily, monthly and yearly; only monthly shows an amount, daily and yearly
        // clear the amount line. Other codes leave the reused view's text unchanged.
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
        // The click handler reads the schedule back from the clicked view's tag.
        holder.editButton.setTag(schedule);
        holder.editButton.setClickable(false);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pricing screen gets the ppl id under "schedules" and the Gson JSON of the
                // schedule under "schedules_raw".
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

        // Attached before setChecked below, so restoring the state calls it too. A true entry
        // re-adds the id to selectedPplIds, and a false entry removes it. groupPosition indexes
        // scheduleFragment.mSchedulesData.
        holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getIsSelected().put(groupPosition, isChecked);
                if(isChecked){
                   String schedule=scheduleFragment.mSchedulesData.getData().get(groupPosition).getM_ppl_id();
                    scheduleFragment.selectedPplIds.add(schedule);
                }else {
                    scheduleFragment.selectedPplIds.remove(scheduleFragment.mSchedulesData.getData().get(groupPosition).getM_ppl_id());
                }
            }
        });
        // get(groupPosition) is unboxed, so every group needs a map entry; initData and updateList
        // put one per group.
        holder.deleteCheckBox.setChecked(getIsSelected().get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Unlike the other child methods, this one answers true for any position.
        return true;
    }

    /**
     * Called only from the constructor; it also builds messageHandler for updateList. getData()
     * must be non-null when schedulesData is, since its size is read directly.
     */
    public void initData(){
        if (schedulesData!=null){
            int sch = schedulesData.getData().size();
            // A null entry is skipped, and each kept entry is keyed by its group position.
            for (int i=0;i<sch;i++) {
                if(schedulesData.getData().get(i)!=null) {
                    schedule_data.add(schedulesData.getData().get(i));
                    // The key is the new entry's index, so data [a, null, b] stores keys 0 and 1.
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

    /**
     * Appends to the existing list, then resets every group, old and new, to unchecked. A null
     * getData() adds nothing, and existing groups are still reset to unchecked. The redraw is
     * posted, so the data changes before the views do.
     */
    public void updateList(SchedulesData schedulesData){
        // Because the map is static, this reset also affects every other instance.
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
        // An empty message is enough; handleMessage ignores its contents and only calls
        // notifyDataSetChanged.
        messageHandler.sendMessage(new Message());
    }
}
