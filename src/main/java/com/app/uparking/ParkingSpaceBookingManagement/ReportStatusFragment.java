/*
 * Shows one parking lot's status as two lists, current records and monthly records, fetched
 * through GetParkinglotStatusApi with the member token and the lot id from the fragment arguments.
 * onCreateView reads the arguments, then initView binds the views, sets column labels by lot type,
 * wires four sort headers and starts the first load, after which initListener attaches the back
 * button and swipe refresh. Each successful load replaces both lists, sorts the current records,
 * numbers the monthly records, resets the sort icons and flags and installs fresh adapters. The
 * sort headers reorder these shared lists in place and flip between ascending and descending using
 * one flag per column.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.GetParkinglotStatusApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Data_monthly;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.ParkinglotStatusData;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.ParkinglotStatusPojo;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts getActivity() to MainActivity for the toolbar, the settings and the progress dialog, so it
 * must be hosted by MainActivity.
 */
public class ReportStatusFragment  extends Fragment implements View.OnClickListener {
    private View view;
    private MemberInfo memberInfo;
    private FragmentActivity fragmentActivity;
    private RecyclerView v_Recycler_list,v_Recycler_Monthlylist;

    private ReportStatusAdapter reportStatusAdapter;


    /**
     * Null until the first successful load, and replaced by a new list on every later one; the
     * sort handlers sort it in place.
     */
    private List<ParkinglotStatusData>  _ParkinglotStatusData;
    /**
     * Monthly records in arrival order, each numbered 1-based through setM_monthly_sn so that the
     * serial-number sort can restore that order.
     */
    private List<Data_monthly>  mData_monthlies;
    private MonthlyReportStatusAdapter monthlyReportStatusAdapter;



    protected LinearLayout sortBasedParkingNumberLayout,sortBasedPlateNoLayout,sortBasedMonthlySnLayout,sortBasedMonthlyPlateNoLayout;
    protected TextView titleText,pksNumberOrStartDateTimeText,noInformationText,livePhotosText, monthlyNoInformationText;
    private ImageView image_back,img_SortBasedParkingNumber,img_SortBasedPlateNo,img_SortBasedMonthlyPlateNo,img_SortBasedSn;

    protected LinearLayout monthlyListLayout;


    private ParkinglotStatusPojo parkinglotStatusPojo;
    private  Vehicle_data ve_data ;
    private SwipeRefreshLayout laySwipe;

    /**
     * Default to empty when the arguments omit them; plot_type is only ever compared with "301"
     * and "302".
     */
    private String plot_name = "", plot_id = "", plot_type = "";
    /**
     * Meanings differ by column: for parking number and serial number true means the list is now
     * descending, while for the two plate columns true means it is now ascending. This matches
     * which columns are already sorted when a load finishes.
     */
    private boolean is_sortBasedParkingNumber = false, is_sortBasedPlatNo = false,is_sortBasedMonthlySn=false,is_SortBasedMonthlyPlateNo=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.parkinglot_status_list, null);

        Gson g = new Gson();
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        fragmentActivity = getActivity();
        // Reads this member's vehicle data from AES-encrypted settings under a key built from the
        // member id; when the key is absent, the default is the encryption of "{}", which parses
        // to an empty Vehicle_data.
        ve_data=g.fromJson(UparkingUtil.DecryptAES(getActivity(), ((MainActivity)getActivity()).settings.getString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getActivity(), "{}"))), Vehicle_data.class);

        ((MainActivity)getActivity()).hideToolBar();
        // A missing bundle leaves all three values empty, which gives the fallback title and
        // matches neither lot-type branch.
        Bundle bundle = this.getArguments();
        if (getArguments() != null) {
            plot_name = bundle.getString("plot_name", "");
            plot_id = bundle.getString("plot_id", "");
            plot_type = bundle.getString("plot_type", "");
        }
        // initView must run first because it assigns image_back and laySwipe, which initListener
        // dereferences; it also starts the first request.
        initView();
        initListener();

        return view;
    }

    void initListener() {
        image_back.setOnClickListener(this);

        laySwipe.setOnRefreshListener(onSwipeToRefresh);


    }



    public void initView() {
        image_back = view.findViewById(R.id.image_back);
        img_SortBasedParkingNumber = view.findViewById(R.id.img_SortBasedParkingNumber);
        img_SortBasedPlateNo = view.findViewById(R.id.img_SortBasedPlateNo);
        img_SortBasedMonthlyPlateNo = view.findViewById(R.id.img_SortBasedMonthlyPlateNo);
        img_SortBasedSn = view.findViewById(R.id.img_SortBasedSn);
        titleText = view.findViewById(R.id.tv_toolbartitle);
        noInformationText = view.findViewById(R.id.tv_NoInformation);
        monthlyNoInformationText = view.findViewById(R.id.tv_Monthly_NoInformation);

        pksNumberOrStartDateTimeText = view.findViewById(R.id.txt_pksnumber_or_startdatetime);
        livePhotosText = view.findViewById(R.id.txt_live_photos);
        monthlyListLayout = view.findViewById(R.id.mothly_list_layout);
        sortBasedParkingNumberLayout = view.findViewById(R.id.linear_sortBasedParkingNumber);
        sortBasedPlateNoLayout = view.findViewById(R.id.linear_sortBasedPlateNo);
        sortBasedMonthlySnLayout = view.findViewById(R.id.linear_sortBasedMonthlySn);
        sortBasedMonthlyPlateNoLayout = view.findViewById(R.id.linear_SortBasedMonthlyPlateNo);

        v_Recycler_list = view.findViewById(R.id.v_Recycler_list);
        v_Recycler_Monthlylist = view.findViewById(R.id.recycler_Monthlylist);
        laySwipe = view.findViewById(R.id.laySwipe);

        // Falls back to a fixed title when no lot name was passed.
        titleText.setText(plot_name.equals("") ? "特約停車場狀態列表" : plot_name);
        // Type "301" lists by space number and hides the live-photo column, while "302" lists by
        // entry time and shows it; any other type keeps the layout's own text and visibility.
        // SortBasedOnParking_number branches on the same two values.
        if (plot_type.equals("301")) {
            livePhotosText.setVisibility(View.GONE);
            pksNumberOrStartDateTimeText.setText("車位號");
        } else if (plot_type.equals("302")) {
            livePhotosText.setVisibility(View.VISIBLE);
            pksNumberOrStartDateTimeText.setText("進場時間");
        }
        // Each list declares that its own size does not depend on adapter content, so content
        // changes do not trigger a relayout of the RecyclerView itself.
        v_Recycler_list.setHasFixedSize(true);
        v_Recycler_Monthlylist.setHasFixedSize(true);

        // Items default to full width and content height. Each RecyclerView gets its own manager
        // because a LayoutManager can be attached to only one RecyclerView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()){
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity()){
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);

        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        v_Recycler_list.setLayoutManager(linearLayoutManager);
        v_Recycler_Monthlylist.setLayoutManager(linearLayoutManager1);




        // The list arrives sorted ascending on this column, so the first click goes descending and
        // the next one ascending. Only the other column's icon is reset; its flag keeps its value.
        // Does nothing until a successful load has installed reportStatusAdapter.
        sortBasedParkingNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_ParkinglotStatusData == null || reportStatusAdapter == null) {
                    return;
                }
                Drawable s = img_SortBasedPlateNo.getResources().getDrawable(R.drawable.ic_sort_icon);
                img_SortBasedPlateNo.setImageDrawable(s);
                if (is_sortBasedParkingNumber) {
                    Drawable d = img_SortBasedParkingNumber.getResources().getDrawable(R.drawable.baseline_arrow_drop_up_white_18);
                    img_SortBasedParkingNumber.setImageDrawable(d);
                    // Ascending branch: it sorts and then installs a new adapter on the list
                    // rather than notifying the old one.
                    Collections.sort(_ParkinglotStatusData, new SortBasedOnParking_number());
                    reportStatusAdapter = new ReportStatusAdapter(_ParkinglotStatusData, getActivity(), plot_name,plot_type);
                    v_Recycler_list.setAdapter(reportStatusAdapter);
                    is_sortBasedParkingNumber = false;
                } else {

                    Drawable d = img_SortBasedParkingNumber.getResources().getDrawable(R.drawable.baseline_arrow_drop_down_white_18);
                    img_SortBasedParkingNumber.setImageDrawable(d);
                    Collections.sort(_ParkinglotStatusData, new SortBasedOnParking_number());
                    // Descending order comes from an ascending sort followed by a reverse, so keys
                    // 3,1,2 become 1,2,3 and then 3,2,1.
                    Collections.reverse(_ParkinglotStatusData);
                    reportStatusAdapter.notifyDataSetChanged();
                    is_sortBasedParkingNumber = true;
                }
            }
        });

        sortBasedPlateNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the parking-number header, this guard checks only the list.
                if (_ParkinglotStatusData == null) {
                    return;
                }
                Drawable s = img_SortBasedParkingNumber.getResources().getDrawable(R.drawable.ic_sort_icon);
                img_SortBasedParkingNumber.setImageDrawable(s);
                if (is_sortBasedPlatNo) {
                    Drawable d = img_SortBasedPlateNo.getResources().getDrawable(R.drawable.baseline_arrow_drop_down_white_18);
                    img_SortBasedPlateNo.setImageDrawable(d);
                    // Descending branch, reached on the second click, since plate order is not
                    // applied at load time.
                    Collections.sort(_ParkinglotStatusData, new SortBasedOnPlate_no());
                    Collections.reverse(_ParkinglotStatusData);
                    reportStatusAdapter.notifyDataSetChanged();
                    is_sortBasedPlatNo = false;
                } else {
                    Drawable d = img_SortBasedPlateNo.getResources().getDrawable(R.drawable.baseline_arrow_drop_up_white_18);
                    img_SortBasedPlateNo.setImageDrawable(d);
                    Collections.sort(_ParkinglotStatusData, new SortBasedOnPlate_no());
                    // The first click sorts ascending and installs a new adapter on the sorted
                    // list.
                    reportStatusAdapter = new ReportStatusAdapter(_ParkinglotStatusData, getActivity(), plot_name,plot_type);
                    v_Recycler_list.setAdapter(reportStatusAdapter);
                    is_sortBasedPlatNo = true;
                }

            }
        });

        sortBasedMonthlyPlateNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The monthly headers mirror the two above but act on mData_monthlies and
                // monthlyReportStatusAdapter.
                Drawable s = img_SortBasedSn.getResources().getDrawable(R.drawable.ic_sort_icon);
                img_SortBasedSn.setImageDrawable(s);
                if (is_SortBasedMonthlyPlateNo) {
                    Drawable d = img_SortBasedMonthlyPlateNo.getResources().getDrawable(R.drawable.baseline_arrow_drop_down_white_18);
                    img_SortBasedMonthlyPlateNo.setImageDrawable(d);
                    // Descending branch, reached on every second click, with the same
                    // sort-then-reverse approach.
                    Collections.sort(mData_monthlies, new SortBasedOnMonthlyPlate_no());
                    Collections.reverse(mData_monthlies);
                    monthlyReportStatusAdapter.notifyDataSetChanged();
                    is_SortBasedMonthlyPlateNo = false;
                } else {

                    Drawable d = img_SortBasedMonthlyPlateNo.getResources().getDrawable(R.drawable.baseline_arrow_drop_up_white_18);
                    img_SortBasedMonthlyPlateNo.setImageDrawable(d);
                    Collections.sort(mData_monthlies, new SortBasedOnMonthlyPlate_no());
                    monthlyReportStatusAdapter = new MonthlyReportStatusAdapter(mData_monthlies, getActivity(), plot_name,plot_type);
                    v_Recycler_Monthlylist.setAdapter(monthlyReportStatusAdapter);
                    is_SortBasedMonthlyPlateNo = true;
                }

            }
        });


        sortBasedMonthlySnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable s = img_SortBasedMonthlyPlateNo.getResources().getDrawable(R.drawable.ic_sort_icon);
                img_SortBasedMonthlyPlateNo.setImageDrawable(s);
                if (is_sortBasedMonthlySn) {

                    Drawable d = img_SortBasedSn.getResources().getDrawable(R.drawable.baseline_arrow_drop_up_white_18);
                    img_SortBasedSn.setImageDrawable(d);
                    // Because serial numbers were assigned 1, 2, 3... in arrival order, an
                    // ascending sort restores the order in which the server sent the records.
                    Collections.sort(mData_monthlies, new SortBasedOnSn());
                    monthlyReportStatusAdapter = new MonthlyReportStatusAdapter(mData_monthlies, getActivity(), plot_name,plot_type);
                    v_Recycler_Monthlylist.setAdapter(monthlyReportStatusAdapter);

                    is_sortBasedMonthlySn = false;
                } else {

                    Drawable d = img_SortBasedSn.getResources().getDrawable(R.drawable.baseline_arrow_drop_down_white_18);
                    img_SortBasedSn.setImageDrawable(d);
                    // After a load the list is already in serial order, so the first click
                    // reverses it, for example 1,2,3 into 3,2,1.
                    Collections.sort(mData_monthlies, new SortBasedOnSn());
                    Collections.reverse(mData_monthlies);
                    monthlyReportStatusAdapter.notifyDataSetChanged();
                    is_sortBasedMonthlySn = true;
                }

            }
        });

        // The first load starts only after all sort listeners are attached.
        specialParkinglotStatus(memberInfo.getToken(), plot_id,plot_name);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).showToolBar();
    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // The swipe spinner is stopped at once; while the request runs,
            // specialParkinglotStatus shows the progress dialog in its place.
            laySwipe.setRefreshing(false);
            specialParkinglotStatus(memberInfo.getToken(), plot_id, plot_name);
        }
    };

    /**
     * Shows the progress dialog, runs the status request for the lot and handles the reply on the
     * listener. Result "1" rebuilds both lists and adapters, while result "0" shows the server's
     * title and description in a dialog. Every completion path, including errors and JSON
     * failures, hides the dialog again.
     */
    public void specialParkinglotStatus(String token, String plot_id, String plot_name){
        if (fragmentActivity != null) {
            ((MainActivity) fragmentActivity).showProgressDialog();
        }

        // Uses the activity captured in onCreateView rather than calling getActivity() at request
        // time.
        GetParkinglotStatusApi getParkinglotStatusApi = new GetParkinglotStatusApi(fragmentActivity);
        getParkinglotStatusApi.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Only result "1" touches the lists; any other result leaves the current lists
                    // and adapters in place.
                    if (response.getString("result").equals("1")){
                        // New lists are created, so the sort handlers and adapters move over to
                        // this load's data instead of adding to the previous load's data.
                        _ParkinglotStatusData = new ArrayList<ParkinglotStatusData>();
                        mData_monthlies = new ArrayList<Data_monthly>();

                        // The whole response is parsed again with Gson into the POJO, which
                        // supplies both data and data_monthly.
                        ParkinglotStatusPojo parkinglotStatusPojo = new Gson().fromJson(response.toString(), ParkinglotStatusPojo.class);
                        // With no data, the empty text is shown over an empty list.
                        if (parkinglotStatusPojo.getData().size() == 0) {
                            noInformationText.setVisibility(View.VISIBLE);
                            initAdapterView(_ParkinglotStatusData);

                        } else {

                            noInformationText.setVisibility(View.GONE);
                            int num = parkinglotStatusPojo.getData().size();
                            for (int i = 0; i < num; i++){
                                if (parkinglotStatusPojo.getData().size() != 0) {
                                    _ParkinglotStatusData.add(parkinglotStatusPojo.getData().get(i));
                                }
                            }

                            // Sorted by space number or entry time here, which is why the first
                            // click on that header goes descending.
                            Collections.sort(_ParkinglotStatusData, new SortBasedOnParking_number());
                            // Clearing both flags and icons makes the next header click behave as
                            // it does after the first load, since the new list is in
                            // parking-number order.
                            is_sortBasedParkingNumber = false;
                            is_sortBasedPlatNo = false;
                            img_SortBasedParkingNumber.setImageDrawable(img_SortBasedParkingNumber.getResources().getDrawable(R.drawable.ic_sort_icon));
                            img_SortBasedPlateNo.setImageDrawable(img_SortBasedPlateNo.getResources().getDrawable(R.drawable.ic_sort_icon));
                            initAdapterView(_ParkinglotStatusData);
                        }

                        // With no monthly records the whole monthly section is hidden and only its
                        // empty text is shown; mData_monthlies stays empty and the monthly adapter
                        // is not rebuilt.
                        if (parkinglotStatusPojo.getData_monthly().size() == 0){
                            monthlyNoInformationText.setVisibility(View.VISIBLE);
                            monthlyListLayout.setVisibility(View.GONE);

                        }else {
                            int nums= parkinglotStatusPojo.getData_monthly().size();
                            for (int i = 0; i < nums; i++) {
                                if (parkinglotStatusPojo.getData_monthly().size() != 0) {
                                    // Serial numbers are written onto the parsed objects
                                    // themselves, 1-based, so the third record gets 3.
                                    parkinglotStatusPojo.getData_monthly().get(i).setM_monthly_sn(i + 1);
                                    mData_monthlies.add(parkinglotStatusPojo.getData_monthly().get(i));
                                }
                            }

                            monthlyListLayout.setVisibility(View.VISIBLE);
                            monthlyNoInformationText.setVisibility(View.GONE);
                            is_sortBasedMonthlySn = false;
                            is_SortBasedMonthlyPlateNo = false;
                            img_SortBasedSn.setImageDrawable(img_SortBasedSn.getResources().getDrawable(R.drawable.ic_sort_icon));
                            img_SortBasedMonthlyPlateNo.setImageDrawable(img_SortBasedMonthlyPlateNo.getResources().getDrawable(R.drawable.ic_sort_icon));
                            // The POJO argument is passed along, but the adapter is built from
                            // mData_monthlies.
                            initMonthlyAdapterView(parkinglotStatusPojo,mData_monthlies);
                        }
                    }else if (response.getString("result").equals("0")){
                        // A server-side failure shows the server's own title and description with
                        // a single confirm button.
                        UparkingConst.dialogMessage(fragmentActivity, response.getString("title"), response.getString("description"), "確定","", "0");
                    }
                    // Reached after result "1", result "0" or any other result, so the dialog is
                    // dismissed whenever parsing succeeds.
                    if (fragmentActivity != null) {
                        ((MainActivity) fragmentActivity).hideProgressDialog();
                    }
                } catch (JSONException e) {
                    // A missing key such as "result" or "title" lands here; the dialog is still
                    // hidden and the lists stay as they were.
                    e.printStackTrace();
                    if (fragmentActivity != null) {
                        ((MainActivity) fragmentActivity).hideProgressDialog();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

                // Transport errors only dismiss the dialog; errorCode and errorMsg are not shown.
                if (fragmentActivity != null) {
                    ((MainActivity) fragmentActivity).hideProgressDialog();
                }
            }
        });
        // The request runs with the token and lot id; the results arrive later through the
        // listener above.
        getParkinglotStatusApi.execute(token, plot_id);
    }


    /**
     * Builds a new adapter on the given list; the sort handlers reuse or replace this field.
     */
    public void initAdapterView(List<ParkinglotStatusData> mData) {
        reportStatusAdapter = new ReportStatusAdapter(mData,getActivity(),plot_name,plot_type);
        v_Recycler_list.setAdapter(reportStatusAdapter);
    }

    public void initMonthlyAdapterView(ParkinglotStatusPojo parkinglotStatusPojo,List<Data_monthly> mData_monthlies) {
        monthlyReportStatusAdapter = new MonthlyReportStatusAdapter(mData_monthlies,getActivity(),plot_name,plot_type);
        v_Recycler_Monthlylist.setAdapter(monthlyReportStatusAdapter);
    }
    @Override
    public void onClick(View view) {
        // Only the back image is routed here; other views use their own anonymous listeners.
        switch (view.getId()) {
            case R.id.image_back:
                // Pops this fragment off the back stack; onDestroy then brings the toolbar back.
                getFragmentManager().popBackStack();
                image_back.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Reads plot_type from the enclosing fragment, so the same comparator orders by space number
     * for "301" and by entry start time for "302".
     */
    public class SortBasedOnParking_number implements Comparator<ParkinglotStatusData> {

        @Override
        public int compare(ParkinglotStatusData o1, ParkinglotStatusData o2) {

            try {

                if (plot_type.equals("301")) {
                    // Parses space numbers as integers, so "9" sorts before "10", where plain text
                    // order would put "10" first. A non-numeric or null value throws, and that
                    // throw is caught below.
                    return (Integer.valueOf(o1.getM_pk_number())).compareTo(Integer.valueOf(o2.getM_pk_number()));

                }else if (plot_type.equals("302")){
                    // Compares the start date-times with their own compareTo, so the order follows
                    // that type's natural ordering.
                    return o1.getM_bkl_start_datetime().compareTo(o2.getM_bkl_start_datetime());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for any other lot type or after an exception. Returning 0 treats the pair as
            // equal, and because Collections.sort is stable those records keep their relative
            // order.
            return 0;
        }
    }

    public class SortBasedOnPlate_no implements Comparator<ParkinglotStatusData> {

        @Override
        public int compare(ParkinglotStatusData o1, ParkinglotStatusData o2) {

            try {
                // A null plate number throws inside compareTo; the pair is then treated as equal.
                return o1.getM_plate_no().compareTo(o2.getM_plate_no());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public class SortBasedOnSn implements Comparator<Data_monthly> {

        @Override
        public int compare(Data_monthly o1, Data_monthly o2) {

            try {
                // Compares the serial numbers assigned during loading, so ascending order is the
                // arrival order.
                return (Integer.valueOf(o1.getM_monthly_sn())).compareTo(Integer.valueOf(o2.getM_monthly_sn()));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public class SortBasedOnMonthlyPlate_no implements Comparator<Data_monthly> {

        @Override
        public int compare(Data_monthly o1, Data_monthly o2) {

            try {
                // Orders monthly records by plate text, with the same equal-on-exception fallback
                // as the other comparators.
                return (o1.getM_ve_plate_no()).compareTo(o2.getM_ve_plate_no());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
