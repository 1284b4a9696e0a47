/*
 * Provides a filter form for a member's authorized-store records, with two checkboxes, a keyword
 * field and a start/end date range. onCreateView loads the last saved filter from the "LOGIN"
 * SharedPreferences, parsed with Gson, and takes m_as_id from the saved state or the fragment
 * arguments. It then finds the views, attaches listeners, and fills the dates either from the
 * saved filter or from the default range. Pressing OK turns the checkbox pair into a type code,
 * saves everything as JSON under the same key, and pops the back stack.
 */
package com.app.uparking.MemberRecord;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.AuthorizedStore.AuthorizeData.Filter_Data;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on the form through onClick, keyed by view id; the two date listeners write
 * into whichever button onClick last recorded.
 */
public class MemberAuthorizedStoreFilterFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageView image_close;
    private Button btn_OK,btn_defult_settings;
    private CheckBox ch_Receive_payment,ch_Take_out;
    /**
     * Type code written on OK: "0" means both boxes are checked, "1" only receive-payment, "2"
     * only take-out.
     */
    private String filter_Local,type="0";
    private EditText edit_search;
    private MemberInfo memberInfo;
    private SharedPreferences settings;
    /**
     * Only the two current* fields are read. onClick sets them just before it opens a picker, so
     * the update methods know which button to write to.
     */
    private Button currentStartDateEditText,btn_SettingStartDate,currentEndDateEditText, btn_SettingEndDate;
    private Filter_Data filter_data;
    /**
     * Saved into the output JSON unchanged. It is restored from saved state first and then
     * overridden by the fragment arguments when these are present.
     */
    private String m_as_id="";
    /**
     * Captured once when the fragment is created. A picker falls back to this date when its button
     * text cannot be parsed.
     */
    Calendar todayCalendar = Calendar.getInstance();
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.authorizedstore_seachfiltter_layout,null);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo= UparkingUtil.GetMemberInfo(getActivity());
        Gson gson = new Gson();
        // When nothing is stored yet, filter_data stays null, so init leaves the form untouched
        // and onCreateView applies the default dates instead.
        filter_data = gson.fromJson(settings.getString("AUTHORIZED_STORE_FILTER_DATA",null), Filter_Data.class);
        if(savedInstanceState !=null){
            m_as_id =savedInstanceState.getString("m_as_id",m_as_id);
        }
        Bundle bundle =getArguments();
        if(bundle !=null){
            m_as_id =bundle.getString("m_as_id",m_as_id);
            // Clearing the arguments means that after a recreation the empty bundle yields the
            // default, which is the m_as_id already restored from saved state.
            bundle.clear();
        }
        // The order matters: init must find the views before initListener attaches to them and
        // before the date texts below are set.
        init();
        initListener();
        if(filter_data !=null){
            // The stored times carry the " 00:00" / " 23:59" suffix that OK appends, so it is
            // stripped to leave the plain yyyy-MM-dd text the pickers parse.
            btn_SettingStartDate.setText(filter_data.getStart_datetime().replace(" 00:00","").replace(" 00:00",""));
            btn_SettingEndDate.setText(filter_data.getEnd_datetime().replace(" 23:59","").replace(" 23:59",""));
        }else {
            initDate();
        }
        return view;
    }
    public void init(){
        image_close = (ImageView)view.findViewById(R.id.image_close);
        btn_OK = (Button)view.findViewById(R.id.btn_OK);
        btn_defult_settings = (Button)view.findViewById(R.id.btn_defult_settings);
        btn_SettingStartDate = (Button)view.findViewById(R.id.btn_SettingStartDate);
        btn_SettingEndDate = (Button)view.findViewById(R.id.btn_SettingEndDate);
        edit_search = (EditText)view.findViewById(R.id.edit_search);
        ch_Receive_payment =(CheckBox)view.findViewById(R.id.ch_Receive_payment);
        ch_Take_out= (CheckBox)view.findViewById(R.id.ch_Take_out);
        if(filter_data !=null){
            // Maps the stored type code back onto the checkboxes. Any other code leaves both boxes
            // unchanged.
            if(filter_data.getType().equals("0")){
                ch_Take_out.setChecked(true);
                ch_Receive_payment.setChecked(true);
            }else if (filter_data.getType().equals("1")){
                ch_Take_out.setChecked(false);
                ch_Receive_payment.setChecked(true);
            }else if (filter_data.getType().equals("2")){
                ch_Take_out.setChecked(true);
                ch_Receive_payment.setChecked(false);
            }
            edit_search.setText(filter_data.getSearch_keyword());
        }
    }
    public void initListener(){
        // The buttons act as read-only date fields; a click opens a picker instead of taking typed
        // input.
        btn_SettingStartDate.setInputType(InputType.TYPE_NULL);
        btn_SettingStartDate.setClickable(true);
        btn_SettingStartDate.setOnClickListener(this);
        btn_SettingEndDate.setInputType(InputType.TYPE_NULL);
        btn_SettingEndDate.setClickable(true);
        btn_SettingEndDate.setOnClickListener(this);
        image_close.setOnClickListener(this);
        btn_OK.setOnClickListener(this);
        btn_defult_settings.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog;
        switch (v.getId()){
            // Restores the defaults: both boxes checked, keyword emptied, and the date range of
            // initDate. Nothing is saved until OK.
            case R.id.btn_defult_settings:
                type ="0";
                ch_Receive_payment.setChecked(true);
                ch_Take_out.setChecked(true);
                if(!edit_search.equals("")){
                    edit_search.setText("");
                }
                initDate();
                break;
            case R.id.btn_OK:
                // One box checked gives "1" or "2". If both are unchecked, the third test is true,
                // so a warning dialog appears and nothing is saved. Both checked fails the third
                // test and gives "0".
                if(ch_Receive_payment.isChecked() && !ch_Take_out.isChecked()){
                    type="1";
                }else if(ch_Take_out.isChecked() && !ch_Receive_payment.isChecked()){
                    type="2";
                }else if(!ch_Take_out.isChecked() || !ch_Receive_payment.isChecked()){
                    UparkingConst.dialogMessage(getActivity(), "尚未勾選", "您必須勾選篩選條件才能進行下一步", "確定", "", "0");
                    return;
                }else if(ch_Take_out.isChecked() && ch_Receive_payment.isChecked()){
                    type="0";
                }
                JSONObject jsonObject =new JSONObject();
                try {
                    jsonObject.put("type",type);
                    jsonObject.put("m_as_id",m_as_id);
                    jsonObject.put("search_keyword",edit_search.getText().toString());
                    // Appending 00:00 and 23:59 makes the range cover whole days. For example, a
                    // start of 2-digit day D and an end of day E are saved as "D 00:00" and "E
                    // 23:59".
                    jsonObject.put("start_datetime",btn_SettingStartDate.getText().toString()+" 00:00");
                    jsonObject.put("end_datetime",btn_SettingEndDate.getText().toString()+" 23:59");
                    // commit writes synchronously, so the filter is stored before popBackStack
                    // leaves this screen.
                    settings.edit().putString("AUTHORIZED_STORE_FILTER_DATA",jsonObject.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_SettingStartDate:
                // Records the start button as the target for updateLabel when the dialog reports a
                // date.
                currentStartDateEditText = btn_SettingStartDate;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Calendar calendar = Calendar.getInstance();
                    // The picker opens on the date already shown. If the text is not yyyy-MM-dd,
                    // the ParseException branch opens it on todayCalendar.
                    calendar.setTime(sdf.parse(currentStartDateEditText.getText().toString()));
                    datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                            startDateListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    datePickerDialog =new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                            startDateListener,todayCalendar.get(Calendar.YEAR),
                            todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE));
                }
                // A transparent window background keeps only the Holo dialog's own panel visible.
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();
                break;
            case R.id.btn_SettingEndDate:
                // Records the end button as the target for updateEndLabel; otherwise this works
                // like the start-date branch.
                currentEndDateEditText = btn_SettingEndDate;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf1.parse(currentEndDateEditText.getText().toString()));
                    datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                            endDateListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                            endDateListener,todayCalendar.get(Calendar.YEAR),
                            todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE));
                }
                datePickerDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();
                break;
            case R.id.image_close:
                getFragmentManager().popBackStack();
                // Hides the close icon right after popping, so it cannot be tapped a second time.
                image_close.setVisibility(View.GONE);
                break;
        }
    }
    private void initDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar currentDate = Calendar.getInstance();
        Calendar beforDate = Calendar.getInstance();
        // The default range runs from two months ago to today. For example, if today is the 15th
        // of month M, the start is the 15th of month M-2. Calendar clamps the day when that month
        // is shorter.
        beforDate.add(Calendar.MONTH, -2);
        btn_SettingStartDate.setText(sdf.format(beforDate.getTime()));
        btn_SettingEndDate.setText(sdf.format(currentDate.getTime()));
    }
    /**
     * DatePicker months are 0-based just like Calendar.MONTH, so the values are copied without any
     * offset.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DATE, dayOfMonth);
            updateLabel(startDate);
            view.requestFocus();
        }
    };
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, year);
            endDate.set(Calendar.MONTH, month);
            endDate.set(Calendar.DATE, dayOfMonth);
            updateEndLabel(endDate);
            view.requestFocus();
        }
    };
    /**
     * 更新結束日期
     */
    private void updateEndLabel(Calendar endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Writes back in the same yyyy-MM-dd pattern that the click handler and OK expect to
        // parse.
        currentEndDateEditText.setText(sdf.format(endDate.getTime()));
        view.setFocusableInTouchMode(true);
    }
    /**
     * 更新起始日期
     */
    private void updateLabel(Calendar startCalendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentStartDateEditText.setText(sdf.format(startCalendar.getTime()));
        view.setFocusableInTouchMode(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps m_as_id across recreation, since the arguments bundle is cleared after its first
        // read.
        outState.putString("m_as_id",m_as_id);
    }

    @Override
    public void onDestroy() {
        // The cast assumes the host activity is MainActivity. It shows the toolbar again when the
        // filter screen goes away.
        MainActivity mainActivity =(MainActivity)getActivity();
        mainActivity.showToolBar();
        super.onDestroy();
    }
}
