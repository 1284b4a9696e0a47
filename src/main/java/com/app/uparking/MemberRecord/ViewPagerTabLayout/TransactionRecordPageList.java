/*
 * Shows the member's transaction records as a swipeable, expandable list with a total count and a
 * total amount. The constructor reads the member token, inflates the layout and calls initViews.
 * initViews wires the views, sets a date range that starts about three months back and loads page
 * one at once. bookingPayLogByMemberIDApi parses the reply into MemberRecord2Data. Page one builds
 * a new adapter, and later pages are appended to memberRecord2Datas. Pulling to refresh repeats
 * the request for the current page.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.GetBookingPayLogByMemberIDv3Api;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.MemberRecordParkingRecordAdapter;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordPageList extends PageView{

    Context context;
    private TextView text, text2, total_money, total_count,lblMemberLogHint;
    private SharedPreferences settings;
    public SwipeRefreshLayout laySwipe;
    private MemberInfo memberInfo;
    private String token;
    private LinearLayout linear_Money, lnearLayoutInformation;
    private ImageView img_line;
    /**
     * Holds the rows loaded so far; later pages are appended to its data list.
     */
    private MemberRecord2Data memberRecord2Datas = null;
    private ExpandableListView mExpandableListView;
    private MemberRecordParkingRecordAdapter memberRecordParkingRecordAdapter = null;
    private String start_datetimes = "";
    private String end_datetimes = "";
    private PaymentListFragment fragment;
    private boolean isLoading;

    /**
     * Page requested from the API; the response branches read this field, not the method parameter
     * of the same name.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    /**
     * Layout inflation and the first API call both happen here, so the context must be a
     * MainActivity with a logged-in member.
     */
    public TransactionRecordPageList(Context context,PaymentListFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.memberInfo = UparkingUtil.GetMemberInfo(this.context);
        this.token = this.memberInfo.getToken();
        settings = this.context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View decoratedView = inflater.inflate(R.layout.transaction_record_layout, null);
        initViews(decoratedView);
    }

    /**
     * Replaces the list adapter with one built from the first page of records.
     */
    private void initRcordView(MemberRecord2Data memberRecord2Data, final String memberToken, final String startDate, final String endDate, final int gasType, int type) {
        memberRecordParkingRecordAdapter = new MemberRecordParkingRecordAdapter(context, memberRecord2Data, memberToken, "4", startDate, endDate, "MyParkingRecordRecord");
        mExpandableListView.setAdapter(memberRecordParkingRecordAdapter);
    }

    /*
     * API Search
     * */
    public void bookingPayLogByMemberIDApi(final String token, int type, final String talSpaceID,
                                           String startDate, String endDate,
                                           final int gasType,
                                           int currentPage,
                                           final String isEnd,
                                           final String filedata) {

        ((MainActivity) context).showProgressDialog();
        // The response listener is registered before execute so the reply is never missed.
        GetBookingPayLogByMemberIDv3Api api = new GetBookingPayLogByMemberIDv3Api(context);
        api.setApiResponseLisener_GetBookingPayLogByMemberID(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Only result "1" updates the screen; "SCID0000000009" goes to the activity's
                    // error handler, and anything else shows its description in a snackbar.
                    if (response.getString("result").equals("1")) {
                        MemberRecord2Data memberRecord2Data = new Gson().fromJson(response.toString(), MemberRecord2Data.class);
                        // total_page from the reply is kept so the next page can be checked
                        // against it.
                        totalPage = memberRecord2Data.getTotal_page();
                        isLoading = true;

                        // 總金額-CNT
                        total_money.setText("$ "+memberRecord2Data.getTotal());
                        total_count.setText(memberRecord2Data.getTotal_cnt());
                        // On the first page an empty list shows the no-record hint and clears
                        // isLoading; later pages always hide the hint.
                        if (TransactionRecordPageList.this.currentPage == 1) {
                            if (memberRecord2Data.getData().size() == 0) {
                                isLoading = false;
                                lblMemberLogHint.setVisibility(View.VISIBLE);
                                lblMemberLogHint.setText("您沒有任何記錄");
                            } else {
                                lblMemberLogHint.setVisibility(View.GONE);
                            }
                        } else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }

                        // Page one replaces the stored data and the adapter. A later page past
                        // total_page that returns no rows only shows a message; otherwise its rows
                        // are appended and sent to the adapter.
                        if (TransactionRecordPageList.this.currentPage == 1) {
                            memberRecord2Datas = memberRecord2Data;
                            initRcordView(memberRecord2Data, token, startDate, endDate, gasType, type);
                        } else {
                            //大於最大頁數且無資料時
                            if (TransactionRecordPageList.this.currentPage > totalPage && memberRecord2Data.getData().size() == 0) {
                                isLoading = false;
                                ((MainActivity) context).mSnackbarMessage("已無記錄");
                            } else {
                                memberRecord2Datas.getData().addAll(memberRecord2Data.getData());
                                memberRecordParkingRecordAdapter.updateList(memberRecord2Data);
                            }
                        }

                        lnearLayoutInformation.setVisibility(View.VISIBLE);
                        linear_Money.setVisibility(View.VISIBLE);
                        img_line.setVisibility(View.VISIBLE);

                    } else if (response.optString("systemCode") != null && response.optString("systemCode").equals("SCID0000000009")) {
                        ((MainActivity) context).errorHandler("SCID0000000009");
                    } else {
                        ((MainActivity) context).mSnackbarMessage(response.getString("description"));
                    }
                } catch (JSONException e) {
                    // A parse failure is printed; the progress dialog below is still hidden
                    // because it sits after the try block.
                    e.printStackTrace();

                }
                ((MainActivity) context).hideProgressDialog();
            }

            @Override
            public void onError(String title, String description) {
                ((MainActivity) context).hideProgressDialog();

            }
        });
        // The fixed trailing arguments "1", "", "", "" are sent on every request from this page.
        api.execute(token, type, talSpaceID,
                startDate, endDate,
                gasType, currentPage, isEnd,
                filedata, "1", "", "", "");
    }

    @Override
    public void refresh() {

    }

    /**
     * Stops the spinner at once and reloads with the same fixed query as the first load.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            laySwipe.setRefreshing(false);

            bookingPayLogByMemberIDApi(token, 2, "0", start_datetimes, end_datetimes, 2, currentPage, "0", "");

        }
    };

    void initViews(View decoratedView) {

        laySwipe = (SwipeRefreshLayout)decoratedView.findViewById(R.id.laySwipe_mmrecorder);
        laySwipe.setOnRefreshListener(this.onSwipeToRefresh);

        lblMemberLogHint = decoratedView.findViewById(R.id.lblMemberLogHint);
        total_money = decoratedView.findViewById(R.id.total_money);
        total_count = decoratedView.findViewById(R.id.total_count);
        text = decoratedView.findViewById(R.id.text);
        text2 = decoratedView.findViewById(R.id.text2);
        lnearLayoutInformation = decoratedView.findViewById(R.id.lnearLayoutInformation);
        linear_Money = decoratedView.findViewById(R.id.linear_Money);
        img_line = decoratedView.findViewById(R.id.img_line);
        mExpandableListView = decoratedView.findViewById(R.id.expandableListView_Parent_mmrecorder);

        text.setText("總筆數");
        text2.setText("總金額");
        // The start is today's date minus three months at 00:00; the end is the fixed string
        // "2199-12-31 23:59", so no upper limit applies in practice.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar toDay = Calendar.getInstance();
        Calendar twoMonth = Calendar.getInstance();
        toDay.set(Calendar.HOUR_OF_DAY, toDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        twoMonth.add(Calendar.MONTH, -3);
        twoMonth.set(Calendar.HOUR_OF_DAY, twoMonth.getActualMinimum(Calendar.DAY_OF_MONTH));
        start_datetimes = sdf.format(twoMonth.getTime()) + " 00:00";
        end_datetimes = "2199-12-31 23:59";

        // The inflated layout becomes this page's only child before data arrives.
        addView(decoratedView);

        bookingPayLogByMemberIDApi(token, 2, "0", start_datetimes, end_datetimes, 2, currentPage, "0", "");
    }


}
