/*
 * Shows one parking space's details and its pricing schedules, and lets the user select schedules,
 * delete them or open a screen to add one. onCreateView binds the views, reads the space id, plot
 * name and serialized space from the arguments, loads the stored member, and calls init. init
 * fills the header, wires the select-all box and requests the schedule list. SchedulesApi parses a
 * successful reply into mSchedulesData and sets a new RecyclerView adapter. The select-all
 * listener marks rows in the adapter's static selection map and collects their ids in
 * selectedPplIds. The delete button sends those ids, and a successful delete clears every
 * selection and reloads page 1.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.ParkingSpaceDetailApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.DAO.DelParkingData;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.SchedulesData;
import com.app.uparking.MainActivity;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment implements View.OnClickListener {
    private String TAG = ScheduleFragment.class.getSimpleName();
    private String token, member_id;

    private String plot_name, space_id;
    private Pkspace_data pks;
    public ProgressBarDialog _mProgressDialog;
    private RecyclerView v_recyclerView_Schedule;
    private Bundle bundle;
    private TextView pks_floor_no, pks_plotName, tv_Evaluation_score, tv_verification_chapter, tv_cnt;
    private SwipeRefreshLayout laySwipe;
    private MenuItem menuItem;
    private ImageView imgParkingSpace;
    private final List<Pkspaces> pkspaces = new ArrayList<>();
    private boolean isLoading;
    /**
     * currentPage is reset to 1 before every reload; totalPage takes the total page count from
     * each successful reply.
     */
    private int currentPage = 1, totalPage = 0;
    private SharedPreferences settings;
    private RecyclerViewScheduleAdapter scheduleAdapters;
    private CheckBox ch_all_select;
    private Button btn_delete;
    public ArrayList<String> m_ppl_id = new ArrayList<>();
    SchedulesData mSchedulesData;

    /**
     * 全選與反選
     * 用來紀錄
     */
    public ArrayList<String> m_ppl_ids = new ArrayList<String>();
    public int checkNum; // 記錄選中的條目數量
    /**
     * Written by the select-all listener as it walks the rows; after an unchecking pass it can be
     * -1.
     */
    int lastCheckedIndex;
    /**
     * Filled by the select-all listener and read by onClick to build the delete request. Emptied
     * after a successful delete, when select-all is unchecked and in onDestroy.
     */
    Set<String> selectedPplIds = new HashSet<>(); // 唯一的ID集合


    private View inflatedView;

    /**
     * Called only from the select-all listener, after it has checked that scheduleAdapters is not
     * null.
     */
    private void dataChanged() {
        // 当DataSet被改变时，可以对adapter进行更新，adapter内部调用notifyDataSetChanged()方法通知刷新数据
        scheduleAdapters.notifyDataSetChanged();
    }


    /**
     * Builds a new adapter for every reply and replaces the old one, so rows are redrawn from the
     * new data. Does nothing before onCreateView has bound the list. Any exception thrown here is
     * caught and goes no further.
     */
    private void initView(SchedulesData schedulesData) {
        if (v_recyclerView_Schedule != null) {
            try {
                if (schedulesData != null || !schedulesData.equals("")) {
                    stopRefresh();
                    scheduleAdapters = new RecyclerViewScheduleAdapter(schedulesData, getActivity(), this);
                    v_recyclerView_Schedule.setAdapter(scheduleAdapters);
                }
            } catch (Exception ex) {
                if (isVisible()) {
                    ex.getMessage().toString();
                }
            }
        }
    }

    /**
     * Shows the loading dialog and asks for the schedules of the given space and page, using the
     * token taken from the stored member.
     */
    public void SchedulesApi(String space_id, int page) {
        showProgressDialog();
        ParkingSpaceDetailApi mParkingSpaceDetailApi = new ParkingSpaceDetailApi(getActivity());
        mParkingSpaceDetailApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        isLoading = true;

                        // The whole reply object is mapped onto SchedulesData by Gson, so its
                        // field names must match the reply's keys.
                        SchedulesData schedulesData = new Gson().fromJson(jsonObject.toString(), SchedulesData.class);
                        totalPage = schedulesData.getTotal_page();
                        mSchedulesData = schedulesData;
                        initView(schedulesData);
                    } else if (jsonObject.getString("result").equals("0")) {
                        ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("description"));
                    }
                    // When the result is "0" this still counts the last successful load, if any, and
                    // the select-all box follows that count.
                    if (mSchedulesData != null) {
                        // The count comes from the loaded rows, not from the space's schedule
                        // count used in init; for example, three rows give "3 筆".
                        tv_cnt.setText(mSchedulesData.getData().size() + " 筆");
                        if (mSchedulesData.getData().size() == 0) {
                            ch_all_select.setEnabled(false);
                        }else {
                            ch_all_select.setEnabled(true);
                        }
                    }
                    // Reached only when the reply's fields can be read; a JSONException skips both
                    // the dialog hide and the refresh stop.
                    hideProgressDialog();
                    stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode, String description) {
                // A failed request only ends the loading state; it shows no message.
                hideProgressDialog();
                stopRefresh();
            }
        });

        mParkingSpaceDetailApi.getParkingPricingExecute(token, space_id, page, 999);
    }


    /**
     * The instance is created once and only serves as a flag for hideProgressDialog; the dialog
     * itself is shown through the static showLoading with the current activity.
     */
    protected void showProgressDialog() {
        if (getActivity() != null) {
            if (_mProgressDialog == null) {
                _mProgressDialog = new ProgressBarDialog(getActivity());
            }
            ProgressBarDialog.showLoading(getActivity());
        }
    }

    /**
     * Has an effect only after showProgressDialog has run at least once while the fragment was
     * attached.
     */
    protected void hideProgressDialog() {
        if (_mProgressDialog != null) {
            ProgressBarDialog.stopLoading();
        }
    }

    /**
     * Needs the views from onCreateView and a non-null pks, because the schedule count is read
     * before the null check below. A count that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void init(final MemberInfo memberInfo) {
        if ( Integer.valueOf(pks.getSchedule_cnt()) == 0) {
            ch_all_select.setEnabled(false);
        }else {
            ch_all_select.setEnabled(true);
        }
        //全選的監聽
        ch_all_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSchedulesData == null || scheduleAdapters == null) {
                    return;
                }
                // With checkNum at 0, each non-null row i meets checkNum <= i, so every row is
                // marked and its id added once. With checkNum at 3 from an earlier pass, rows 0 to
                // 2 are marked again but their ids are not added a second time.
                if (isChecked) {
                    for (int i = 0; i < mSchedulesData.getData().size(); i++) {
                        if (mSchedulesData.getData().get(i) != null) { //防止資料中有null值
                            RecyclerViewScheduleAdapter.getIsSelected().put(i, true);
                            if (checkNum <= i) {
                                checkNum++;
                                lastCheckedIndex = i;

                                String m_ppl_id = mSchedulesData.getData().get(i).getM_ppl_id();
                                selectedPplIds.add(m_ppl_id);
                            }
                        }
                    }
                } else {
                    // Each time row 0 is present and checkNum is above 0, the body steps i back to
                    // -1 and lowers checkNum, so index 0 runs again. With checkNum at 3, index 0
                    // runs three more times, after which checkNum is 0. Every non-null row ends
                    // unmarked and the id set ends empty.
                    for (int i = 0; i < mSchedulesData.getData().size(); i++) {

                        if (mSchedulesData.getData().get(i) != null) { //防止資料中有null值
                            RecyclerViewScheduleAdapter.getIsSelected().put(i, false);
                            if (checkNum > i) {
                                i--;
                                checkNum--;
                                lastCheckedIndex = i;

                                selectedPplIds.clear(); // 清空所有的選中項
                            }
                        }
                    }
                }

                // Redraws the rows so their checkboxes follow the adapter's selection map.
                dataChanged();

            }
        });


        if (plot_name != null || !plot_name.equals("")) {
            pks_plotName.setText(plot_name);
        }

        if (pks != null) {
            tv_cnt.setText(pks.getSchedule_cnt() + " 筆");
            String floorNo = pks.getM_pk_floor();
            // Floors without "B" get an "F" suffix: "3" becomes "3F", while "B2" stays as it is.
            if (!floorNo.contains("B")) {
                floorNo = floorNo + "F";
            }
            // Debug builds also show the space id after the number.
            if (UparkingConst.DEBUG(getActivity())) {
                pks_floor_no.setText(floorNo + " / " + pks.getM_pk_number() + "號," + pks.getM_pk_id());
            } else {
                pks_floor_no.setText(floorNo + " / " + pks.getM_pk_number() + "號");
            }
            // The stored rating is halved and rounded half up to one decimal for display; for
            // example, a rating of 7 is shown as 3.5.
            float Evaluation = ((float) pks.getM_pk_rating()) / 2;
            BigDecimal bigDecimal = new BigDecimal(Evaluation);
            float evaluationResult = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            tv_Evaluation_score.setText(String.valueOf(evaluationResult));
            //0未驗證,1再驗證,2驗證成功,3是驗證失敗
            if (pks.getM_pk_right_enable().equals("2")) {
                tv_verification_chapter.setText("認證成功");
            } else if (pks.getM_pk_right_enable().equals("1")) {
                tv_verification_chapter.setText("認證中");
            } else if (pks.getM_pk_right_enable().equals("3")) {
                tv_verification_chapter.setText("認證失敗");
            } else {
                tv_verification_chapter.setText("尚未認證");
            }


            //車位照片
            imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
            // The photo stays unclickable until a thumbnail has loaded.
            imgParkingSpace.setClickable(false);
            if ((pks.getFile_logs_array() != null && pks.getFile_logs_array().size() != 0) && (pks.getFile_logs_array() != null && pks.getFile_logs_array().size() > 0)) {
                // The tag keeps the whole file list, so the click handler can pass every photo to
                // the viewer, not just the thumbnail.
                imgParkingSpace.setTag(pks.getFile_logs_array());

                // The thumbnail URL is the first file's full path joined with its thumbnail file
                // name.
                Picasso.get()
                        .load(Uri.parse(pks.getFile_logs_array().get(0).getFl_full_path() + pks.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                        .into(imgParkingSpace, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The viewer is attached only after a successful load, so a
                                // default or failed image never opens it.
                                imgParkingSpace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (getActivity() != null) {
                                            Intent intent = new Intent(getActivity(), PhotoViewFragmentActivity.class);
                                            // The viewer gets the file list as JSON under the key
                                            // "paths".
                                            intent.putExtra("paths", new Gson().toJson(imgParkingSpace.getTag()));
                                            getActivity().startActivity(intent);
                                        }

                                    }
                                });

                            }

                            @Override
                            public void onError(Exception e) {
                                imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });


            } else {
                imgParkingSpace.setImageResource(R.drawable.space4car_default_image_horizontal);
            }


            // Members at level "100" get no options menu, so they cannot reach the add action; all
            // other levels see it.
            if (memberInfo.getLevel().equals("100")) {
                setHasOptionsMenu(false);
                setMenuVisibility(false);
            } else {
                setHasOptionsMenu(true);
                setMenuVisibility(true);
            }
        }

        // Loads the first page once the header has been filled.
        SchedulesApi(space_id, currentPage);

    }


    /**
     * 刪除完後將全選checkBox取消勾選
     */
    public void mAllChecked() {
        // Unchecking the box runs the select-all listener's unchecked branch, which unmarks the
        // rows and empties selectedPplIds.
        ch_all_select.setChecked(false);
    }

    /**
     * Sends the delete request. The loading dialog, shown by onClick, is hidden in both callbacks
     * here.
     */
    public void mDeleteSchedule(DelParkingData delParkingData) {
        ParkingSpaceDetailApi mParkingSpaceDetailApi = new ParkingSpaceDetailApi(getActivity());
        mParkingSpaceDetailApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        if (isVisible()) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).mSnackbarMessage("空位時段刪除成功");
                            }
                        }
                        // Guarded so that the select-all listener runs only when the box was
                        // actually checked.
                        if (ch_all_select.isChecked()){
                            ch_all_select.setChecked(false);
                        }
                        selectedPplIds.clear();
                        // m_ppl_ids is emptied here, after a successful delete, and at the start of
                        // each press of delete, which refills it.
                        m_ppl_ids.clear();
                        scheduleAdapters.notifyDataSetChanged();
                        // Always reloads from page 1, whatever page was shown before.
                        SchedulesApi(space_id, 1);
                    } else if (jsonObject.getString("result").equals("0")) {
                        if (isVisible()) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String description) {
                hideProgressDialog();
            }
        });
        mParkingSpaceDetailApi.deletePricing(delParkingData);
    }

    @Override
    public void onClick(View view) {
        // With nothing selected, an empty id list is still sent.
        if (view.getId() == R.id.btn_delete) {
            DelParkingData delParkingData = new DelParkingData();
            delParkingData.setActivity("DEL PARKING PRICE");
            delParkingData.setToken(token);

            for (String pplId : selectedPplIds) {
                selectedPplIds.add(pplId);
            }

            // 然后将 HashSet 转换为数组（如果之前已确保集合的唯一性）
            int size = selectedPplIds.size();
            String[] mSelectedPplIds = new String[size];

            // The ids follow the HashSet's iteration order, not the order of the rows in the list.
            Object[] objects = selectedPplIds.toArray();
            for (int i = 0; i < objects.length; i++) {
                mSelectedPplIds[i] = (String) objects[i];
            }

            m_ppl_ids.clear();
            for (int i = 0; i < size; i++) {
                String element = mSelectedPplIds[i];
                m_ppl_ids.add(element);
            }
            delParkingData.setM_ppl_id_array(m_ppl_ids);

            mDeleteSchedule(delParkingData);
            // The dialog is shown after the request has been issued; mDeleteSchedule's callbacks
            // hide it.
            showProgressDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before this menu is inflated, so they do not pile
        // up.
        menu.clear();
        //加選項
        inflater.inflate(R.menu.menu_schedule, menu);
        menuItem = menu.findItem(R.id.action_add);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // A space whose status is "1" cannot get new schedules, so the user sees a
                    // message instead of the add screen.
                    if (pks.getM_pk_right_enable().equals("1")) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).mSnackbarMessage("車位審核中，該車位編號與其他會員建立之車位相同，無法建立空位時段"); //審核中不適用
                        }
                    } else {
                        // The add screen gets the space id and the whole space as JSON, so it does
                        // not have to fetch it again.
                        AddParkingPricingFragment addParkingPricingFragment = new AddParkingPricingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("pks_id", pks.getM_pk_id());
                        bundle.putString("pks", new Gson().toJson(pks));

                        addParkingPricingFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).addFragment(addParkingPricingFragment);
                    }
                } catch (Exception ex) {

                }

                // Returns true in every case, which marks the click as handled; exceptions thrown
                // above are caught and go no further.
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatedView = inflater.inflate(R.layout.parkingspace_schedule_list, null);
        laySwipe = (SwipeRefreshLayout) inflatedView.findViewById(R.id.laySwipe);
        v_recyclerView_Schedule = inflatedView.findViewById(R.id.v_expandableListView_Schedule);
        pks_floor_no = inflatedView.findViewById(R.id.pks_floor_no);
        pks_plotName = inflatedView.findViewById(R.id.pks_plotName);
        tv_Evaluation_score = inflatedView.findViewById(R.id.tv_Evaluation_score);
        tv_verification_chapter = inflatedView.findViewById(R.id.tv_verification_chapter);
        tv_cnt = inflatedView.findViewById(R.id.tv_cnt);
        imgParkingSpace = inflatedView.findViewById(R.id.imgParkingSpace);
        ch_all_select = inflatedView.findViewById(R.id.ch_all_select);
        btn_delete = inflatedView.findViewById(R.id.btn_delete);

        // Overriding the default layout params gives every row the full width and a wrap-content
        // height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        v_recyclerView_Schedule.setLayoutManager(linearLayoutManager);
        v_recyclerView_Schedule.setItemAnimator(new DefaultItemAnimator());
        btn_delete.setOnClickListener(this);

        laySwipe.setOnRefreshListener(refreshListener);
        laySwipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        bundle = getArguments();

        if (bundle != null) {
            space_id = getArguments().getString("space_id", "");
            plot_name = getArguments().getString("plot_name", "");
            // When "pks" is missing, the "{}" default yields an empty Pkspace_data instead of
            // null.
            pks = new Gson().fromJson(getArguments().getString("pks", "{}"), Pkspace_data.class);
        }
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        //取出存在sharepreference裡面的資料
        MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        // With no stored member, init is not called, so the header stays empty and no list is
        // requested from here.
        if (memberInfo != null) {
            token = memberInfo.getToken();
            member_id = memberInfo.getMember_id();
            init(memberInfo);
        }
        return inflatedView;
    }

    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh always reloads from page 1.
            currentPage = 1;
            SchedulesApi(space_id, currentPage);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Expects the fragment to have been created with arguments. It also empties the adapter's
        // static id list, which would otherwise outlive this fragment.
        getArguments().clear();
        RecyclerViewScheduleAdapter.m_ppl_id.clear();
        selectedPplIds.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides this fragment's menu items while another screen is in front.
        setMenuVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        currentPage = 1;
        // Reloads on every resume. On first display this runs as well as the request made in init.
        SchedulesApi(space_id, currentPage);
        ((MainActivity) getActivity()).updateToolBarTitle("空位時段清單");

    }

    public void stopRefresh() {
        // Needs laySwipe from onCreateView; it is called from the load callbacks and initView to
        // end the pull-to-refresh spinner.
        laySwipe.setRefreshing(false);
    }

}
