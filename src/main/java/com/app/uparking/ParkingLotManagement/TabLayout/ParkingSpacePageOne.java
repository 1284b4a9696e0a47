/*
 * Shows the member's parking lots as a searchable, paged list with pull-to-refresh, infinite
 * scroll and an empty-state button. The constructor inflates the layout, and initViews wires the
 * controls and fires the first request. Every load goes through getPatkingInfoTask: a page-1
 * response replaces the list through initView, which builds a fresh adapter and scroll listener,
 * while a later page is appended to allParkingSpaceInfo and the adapter. The listeners and the API
 * callback share currentPage, isLoading and showProgress, and a response whose page no longer
 * matches currentPage is discarded. Schedules flagged as deleted are stripped by
 * removeDeletedSchedules before data reaches the adapter.
 */
package com.app.uparking.ParkingLotManagement.TabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.ParkingSpaceDetailApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.DAO.Data;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.DAO.Schedules;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.ParkingMapAddressFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSpacePageOne extends ParkingSpaceSharingPageView {

    private RecyclerView mRecyclerView;

    private RecyclerViewParkingLotAdapter mRecyclerViewParkingLotAdapter;

    /**
     * Holds the data for every page loaded so far: a page-1 response replaces it and each later
     * page is appended to its data list.
     */
    private MemberUparkingLotsInfoDAO allParkingSpaceInfo;

    public ProgressBarDialog _mProgressBarDialog;
    FragmentActivity activity;

    /**
     * Decides whether getPatkingInfoTask shows and later hides the MainActivity progress dialog;
     * each user-triggered reload sets it true, and scroll loads reuse its current value.
     */
    boolean showProgress = true;

    private ParkingSpaceTabFragment fragment;

    private ImageButton btn_NoInformation;

    private EditText mPlotSearch;
    private ImageButton btnSearchRec, btnClearSearchText;

    public SwipeRefreshLayout laySwipe;

    /**
     * Gates infinite scroll: the scroll listener fetches the next page only while this is true and
     * clears it first, so one hit on the bottom sends one request; a successful response or a
     * rolled-back error sets it true again.
     */
    private boolean isLoading;

    /**
     * currentPage is the 1-based page last requested; totalPage is copied from the server's total
     * page count on each successful response.
     */
    private int currentPage = 1, totalPage = 0;
    private MemberInfo memberInfo;
    private String token, member_id;
    private SharedPreferences settings;

    /**
     * Pull-to-refresh stops the swipe spinner at once and reloads page 1 with the current search
     * text; the progress dialog shows progress instead.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            showProgress = true;
            stopRefresh();
            getPatkingInfoTask(mPlotSearch.getText().toString(), currentPage);
        }
    };

    private TextWatcher textPlotWatcher = new TextWatcher() {

        // Debounce delay: a search runs only once the text has stayed unchanged for this long.
        private final long DELAY = 1000; // milliseconds
        final Handler handler = new Handler();
        Runnable pendingSearch;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Cancels the search scheduled by the previous edit, so only the last edit within the
            // delay triggers a request.
            handler.removeCallbacks(pendingSearch);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int position, int i1, int i2) {
            // Typing "abc" quickly schedules three runnables, but each is cancelled by the next
            // keystroke, so one page-1 search runs 1000 ms after the "c".
            pendingSearch = new Runnable() {
                @Override
                public void run() {

                    showProgress = true;
                    currentPage = 1;
                    // Reads the field when the runnable runs, not when it was scheduled, so the
                    // search always uses the latest text.
                    getPatkingInfoTask(mPlotSearch.getText().toString(), currentPage);

                }
            };

            handler.postDelayed(pendingSearch, DELAY);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    /**
     * Reads the member token and id once; every later request sends these stored values.
     */
    public ParkingSpacePageOne(FragmentActivity activity, ParkingSpaceTabFragment fragment) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        member_id = memberInfo.getMember_id();
        settings = this.activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; initViews finds its children and then attaches it to this
        // view with addView.
        View parkingSpaceDetail = inflater.inflate(R.layout.parkinglot_management, null);
        initViews(parkingSpaceDetail);
    }

    /**
     * Rebuilds the list for a page-1 result; any exception is swallowed, leaving the previous list
     * in place.
     */
    private void initView(View view, MemberUparkingLotsInfoDAO allParkingSpaceInfo, final int totalPage, final String keyword) {
        try {
            if (mRecyclerView != null) {
                removeDeletedSchedules(allParkingSpaceInfo);
                // If any lot lacks plot data or a space list, the empty-state button is shown,
                // even though the other lots are still listed.
                for (int i = 0; i < allParkingSpaceInfo.getData().size(); i++) {
                    if (allParkingSpaceInfo.getData().get(i).getPlots_data() == null || allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces() == null) {
                        btn_NoInformation.setVisibility(View.VISIBLE);
                    }
                }
                mRecyclerViewParkingLotAdapter = new RecyclerViewParkingLotAdapter(this.activity, allParkingSpaceInfo, token);
                mRecyclerView.setAdapter(mRecyclerViewParkingLotAdapter);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // Clearing first stops repeated page-1 loads from stacking listeners, each of
                // which would fire its own next-page request.
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // canScrollVertically(1) is false once the list is at the bottom; the
                        // keyword captured at page-1 time is reused, so later pages match the
                        // first page's search.
                        if (!mRecyclerView.canScrollVertically(1) && isLoading) {
                            currentPage = currentPage + 1;
                            isLoading = false;
                            getPatkingInfoTask(keyword, currentPage);
                        }
                    }
                });

            }
        } catch (Exception e) {
        }

    }

    /**
     * Requests one page for the keyword; the callback must compare the page against currentPage
     * because several requests can be in flight.
     */
    public void getPatkingInfoTask(final String keyword, final int page) {

        if ((showProgress) && (activity != null)) {
            ((MainActivity) activity).showProgressDialog();
        }

        ParkingSpaceDetailApi api = new ParkingSpaceDetailApi(activity);
        api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject result) {
                if ((showProgress) && (activity != null)) {
                    ((MainActivity) activity).hideProgressDialog();
                }
                // Drops stale replies: if page 2 is in flight and the user refreshes (currentPage
                // becomes 1), the page-2 reply arrives with page 2 ≠ 1 and is ignored.
                if (page != currentPage) {
                    return;
                }
                try {
                    if (result.getString("result").equals("1")) {
                        MemberUparkingLotsInfoDAO responseJson = new Gson().fromJson(result.toString(), MemberUparkingLotsInfoDAO.class);
                        totalPage = responseJson.getTotal_page();

                        isLoading = true;
                        // An empty first page means the member has no lots: show the empty-state
                        // button and stop paging.
                        if (currentPage == 1 && responseJson.getData().size() == 0) {
                            isLoading = false;

                            btn_NoInformation.setVisibility(View.VISIBLE);
                        } else if (currentPage > totalPage && responseJson.getData().size() == 0) {
                            isLoading = false;

                            if (activity != null)
                                ((MainActivity) activity).mSnackbarMessage("已經到底了");
                        } else {

                            btn_NoInformation.setVisibility(View.GONE);
                        }

                        // Page 1 replaces everything through initView; later pages depend on
                        // mRecyclerViewParkingLotAdapter having been created by an earlier page-1
                        // load.
                        if (currentPage == 1) {
                            allParkingSpaceInfo = responseJson;
                            initView(laySwipe, allParkingSpaceInfo, totalPage, keyword);
                        } else {

                            // Strips deleted schedules before appending, so the stored data and
                            // the adapter get the same filtered items.
                            removeDeletedSchedules(responseJson);
                            allParkingSpaceInfo.getData().addAll(responseJson.getData());
                            mRecyclerViewParkingLotAdapter.updateList(responseJson);
                        }

                    } else if (result.getString("result").equals("0")) {

                        // A result of "0" shows the server's title and description joined by a
                        // comma.
                        if (activity != null)
                            ((MainActivity) activity).mSnackbarMessage(result.getString("title") + "," + result.getString("description"));

                    } else {
                        // Any other result is passed to errorHandler only for this one system
                        // code; other codes are ignored.
                        if (result.getString("systemCode") != null) {
                            String errCode = result.getString("systemCode");

                            if (errCode.equals("SCID0000000009")) {
                                if (activity != null)
                                    ((MainActivity) activity).errorHandler("SCID0000000009");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error, String title) {
                if ((showProgress) && (activity != null)) {
                    ((MainActivity) activity).hideProgressDialog();
                }
                // Rolls back a failed later page so the next scroll retries it: if page 3 fails,
                // currentPage returns to 2 and isLoading is re-enabled, so the next bottom hit
                // asks for page 3 again. A failed page 1 is left as is.
                if (page > 1 && page == currentPage) {
                    currentPage = page - 1;
                    isLoading = true;
                }
            }
        });

        // Sends the stored credentials, keyword and page, with a page size of 20 and the fixed
        // flag values shown.
        api.execute(
                token,
                member_id,
                "1",
                keyword,
                page,
                20,
                "0",
                "0");
    }

    /**
     * Looks up the views, wires the listeners, starts the first load and attaches the layout to
     * this view.
     */
    void initViews(View view) {

        btn_NoInformation = (ImageButton) view.findViewById(R.id.btn_NoInformation);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        laySwipe = (SwipeRefreshLayout) view.findViewById(R.id.laySwipe);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mPlotSearch = (EditText) view.findViewById(R.id.places_autocomplete);
        btnClearSearchText = (ImageButton) view.findViewById(R.id.btnClearSearchText);
        btnSearchRec = (ImageButton) view.findViewById(R.id.btnSearchRec);

        btn_NoInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkingMapAddressFragment fragment = new ParkingMapAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putString("editspace", "0");
                fragment.setArguments(bundle);
                ((MainActivity) activity).addFragment(fragment);
            }
        });

        btnClearSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlotSearch.setText("");
                // The keyword is kept in a shared static so a new instance can restore the last
                // search; clearing it here stops the empty search from being restored.
                UparkingConst.key_word = "";
                showProgress = true;
                currentPage = 1;
                getPatkingInfoTask(mPlotSearch.getText().toString(), currentPage);
            }
        });

        btnSearchRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress = true;
                String keyword = mPlotSearch.getText().toString();
                UparkingConst.key_word = keyword;
                currentPage = 1;
                getPatkingInfoTask(keyword, currentPage);
            }
        });
        mPlotSearch.addTextChangedListener(textPlotWatcher);

        // Restores the last explicitly searched keyword into the box and loads page 1 with it, or
        // loads the unfiltered list when none was saved.
        if (!UparkingConst.key_word.equals("")) {
            mPlotSearch.setText(UparkingConst.key_word);
            getPatkingInfoTask(UparkingConst.key_word, currentPage);
        } else {
            getPatkingInfoTask("", currentPage);
        }

        laySwipe = (SwipeRefreshLayout) view.findViewById(R.id.laySwipe);       //下拉刷新
        // Registered after the first request is started; the refresh listener reads mPlotSearch,
        // which is already set by this point.
        laySwipe.setOnRefreshListener(refreshListener);

        addView(view);
    }

    public void stopRefresh() {
        // Only hides the swipe spinner; it does not cancel a request in flight.
        laySwipe.setRefreshing(false);
    }

    /**
     * Mutates the given response in place, removing each schedule whose delete flag equals "1" and
     * skipping lots, spaces or schedule lists that are null.
     */
    public static void removeDeletedSchedules(MemberUparkingLotsInfoDAO info) {
        for (int i = 0; i < info.getData().size(); i++) {
            if (info.getData().get(i).getPlots_data() != null && info.getData().get(i).getPlots_data().getPkspaces() != null) {
                for (int j = 0; j < info.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                    if (info.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null && info.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules() != null) {
                        // Drop schedules marked as deleted
                        for (int k = info.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules().size() - 1; k >= 0; k--) {
                            // Iterating k from the end keeps removal from shifting unvisited
                            // items: with two flagged schedules, a forward loop would remove index
                            // 0, shift the second into index 0 and then skip it.
                            if (info.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules().get(k).getSchedule_data().getM_ppl_delete().equals("1")) {
                                info.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules().remove(k);
                            }
                        }
                    }
                }
            }
        }
    }
}
