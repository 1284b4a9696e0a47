/*
 * Shows the member's parking spaces as a paged, searchable list inside a tab page. Construction
 * inflates the layout, and initViews wires the search box, the buttons and pull-to-refresh, then
 * starts the first page-1 fetch. Every fetch goes through getPatkingInfoTask. A page-1 response
 * replaces the stored data and rebuilds the adapter and scroll listener through initView, while
 * later pages are appended to the stored data and handed to the adapter. The scroll listener, the
 * search triggers and the response callbacks all share currentPage and isLoading, which act as the
 * paging cursor and the gate for the next-page request.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.ParkingSpaceDetailApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.AddParkingLotFragmentV2;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSpacePageTwo extends ParkingSpaceSharingPageView {

    private ImageButton btn_NoInformation, btnClearSearchText, btnSearchRec;
    private EditText mPksSearch;

    private RecyclerView mRecyclerView;
    private RecyclerViewParkingSpaceAdapter mRecyclerViewParkingLotAdapter;
    public SwipeRefreshLayout laySwipe;
    public ProgressBarDialog _mProgressBarDialog;
    /**
     * True when reaching the bottom of the list may request the next page. Each successful
     * response sets it, and it is cleared when a next-page request starts or when the end of the
     * data is detected, so one scroll cannot fire overlapping requests.
     */
    private boolean isLoading;
    /**
     * getPatkingInfoTask and its callbacks read this to decide whether to show and hide the
     * activity's progress dialog; every search, clear and refresh trigger sets it to true.
     */
    boolean showProgress = true;
    /**
     * Data behind the list: each page-1 response replaces it and each later page's data is
     * appended to it.
     */
    private MemberUparkingLotsInfoDAO allParkingSpaceInfo;
    FragmentActivity activity;
    /**
     * 1-based page number of the latest request; responses for any other page number are dropped.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the latest successful response, compared with currentPage to detect
     * the end of the list.
     */
    private int totalPage = 0;
    /**
     * Spaces from the latest successful response whose pkspace data is non-null, flattened across
     * all lots; emptied at the start of each request.
     */
    private final List<Pkspaces> pkspaces = new ArrayList<>();
    private MemberInfo memberInfo;
    private String token;
    private String member_id;
    private SharedPreferences settings;
    private ParkingSpaceTabFragment fragment;

    /**
     * The member token and id are read once here and sent with every request. initViews runs last
     * and already issues the first request, so these fields must be set before it.
     */
    public ParkingSpacePageTwo(FragmentActivity activity, ParkingSpaceTabFragment fragment) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;
        this.memberInfo = UparkingUtil.GetMemberInfo(activity);
        this.token = memberInfo.getToken();
        this.member_id = memberInfo.getMember_id();
        settings = this.activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        View view = LayoutInflater.from(activity).inflate(R.layout.parkinglot_management, null);
        initViews(view);
    }

    /**
     * Called only for page-1 responses. It drops deleted schedules, shows the no-information
     * button if any lot lacks lot data or a space list, then builds a fresh adapter over the given
     * data; any exception inside is swallowed.
     */
    private void initView(View view, MemberUparkingLotsInfoDAO allParkingSpaceInfo, int totalPage, String key_word) {
        try {

            if (mRecyclerView != null) {

                ParkingSpacePageOne.removeDeletedSchedules(allParkingSpaceInfo);
                for (int i = 0; i < allParkingSpaceInfo.getData().size(); i++) {
                    if (allParkingSpaceInfo.getData().get(i).getPlots_data() == null || allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces() == null) {
                        // This only ever shows the button, and hiding happens earlier in the
                        // response handler, so a page-1 result with one incomplete lot still ends
                        // with the button visible.
                        btn_NoInformation.setVisibility(View.VISIBLE);
                    }
                }

                mRecyclerViewParkingLotAdapter = new RecyclerViewParkingSpaceAdapter(activity, allParkingSpaceInfo, token);
                mRecyclerView.setAdapter(mRecyclerViewParkingLotAdapter);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                mRecyclerViewParkingLotAdapter.setOnItemClickListener(new RecyclerViewParkingSpaceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                });

                // Clearing first keeps exactly one scroll listener per page-1 load; otherwise
                // every search or refresh would add another, and one scroll to the bottom would
                // fire several page requests. The listener keeps the key_word of that page-1
                // request for all later pages.
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // load the next page once the list reaches the bottom
                        if (!mRecyclerView.canScrollVertically(1) && isLoading) {
                            // Example: after page 1, reaching the bottom moves currentPage to 2
                            // and clears isLoading, so further scroll events do nothing until page
                            // 2's response sets it back to true.
                            currentPage = currentPage + 1;
                            isLoading = false;
                            getPatkingInfoTask(key_word, currentPage);
                        }
                    }
                });


            }

        } catch (Exception ex) {

        }
    }

    /**
     * Requests one page for the key word and routes the reply. Result "1" updates the list, "0"
     * shows the server's title and description in a snackbar, and anything else is checked for one
     * system code that is passed to the activity's error handler.
     */
    public void getPatkingInfoTask(String key_word, int pagenum) {

        if (showProgress) {
            if (activity != null) {
                ((MainActivity) activity).showProgressDialog();
            }
        }

        if (pkspaces.size() > 0) {
            pkspaces.clear();
        }

        ParkingSpaceDetailApi orderPostApi = new ParkingSpaceDetailApi(activity);
        orderPostApi.setApiReponseListener(new ApiResponseListener() {

            @Override
            public void onCompleted(JSONObject json) {
                if (showProgress) {
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                    }
                }

                // A response is kept only if its page is still current: a new search or refresh
                // resets currentPage to 1, so a page 2 reply arriving afterwards is dropped. The
                // dialog is hidden above, before this check, so it also closes for a dropped
                // reply.
                if (pagenum != currentPage) {
                    return;
                }

                try {
                    if (json.getString("result").equals("1")) {
                        String events_datas = json.toString();
                        Gson gson = new Gson();
                        MemberUparkingLotsInfoDAO allParkingSpaceInfo = gson.fromJson(events_datas, MemberUparkingLotsInfoDAO.class);
                        totalPage = allParkingSpaceInfo.getTotal_page();
                        // Paging is reopened by default, and the branches below close it again at
                        // the end of the data.
                        isLoading = true;
                        // Example: page 1 with no lots shows the add button and stops paging; with
                        // totalPage 3, a request for page 4 that returns nothing stops paging and
                        // shows the end-of-list snackbar.
                        if ((currentPage == 1) && allParkingSpaceInfo.getData().size() == 0) {
                            isLoading = false;
                            btn_NoInformation.setVisibility(View.VISIBLE);
                        } else if (currentPage > totalPage && allParkingSpaceInfo.getData().size() == 0) {
                            isLoading = false;
                            if (activity != null) {
                                ((MainActivity) activity).mSnackbarMessage("已經到底了");

                            }
                        } else {
                            btn_NoInformation.setVisibility(View.GONE);
                        }

                        // Only spaces that carry pkspace data are collected; lots without lot data
                        // or a space list are skipped.
                        for (int i = 0; i < allParkingSpaceInfo.getData().size(); i++) {
                            if (allParkingSpaceInfo.getData().get(i).getPlots_data() != null && allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces() != null) {
                                for (int j = 0; j < allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                                    Pkspace_data pkspace_data = allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data();
                                    if (pkspace_data != null) {
                                        try {
                                            pkspaces.add(allParkingSpaceInfo.getData().get(i).getPlots_data().getPkspaces().get(j));
                                        } catch (Exception ex) {

                                        }

                                    }
                                }
                            }
                        }


                        // Page 1 rebuilds the adapter and scroll listener; other pages keep them.
                        if (currentPage == 1) {
                            ParkingSpacePageTwo.this.allParkingSpaceInfo = allParkingSpaceInfo;
                            initView(laySwipe, ParkingSpacePageTwo.this.allParkingSpaceInfo, totalPage, key_word);
                        } else {
                            // The stored list grows by every later page, but updateList gets only
                            // the newly fetched page object, whose deleted schedules are dropped
                            // first as initView does for page 1.
                            ParkingSpacePageOne.removeDeletedSchedules(allParkingSpaceInfo);
                            ParkingSpacePageTwo.this.allParkingSpaceInfo.getData().addAll(allParkingSpaceInfo.getData());
                            mRecyclerViewParkingLotAdapter.updateList(allParkingSpaceInfo);
                        }


                    } else {
                        if (json.getString("result").equals("0")) {
                            if (activity != null) {
                                ((MainActivity) activity).mSnackbarMessage(json.getString("title") + "," + json.getString("description"));
                            }
                        } else {
                            // Any result other than "1" or "0" reaches here. A missing systemCode
                            // key makes getString throw, and the catch below only prints the stack
                            // trace, with no message to the user.
                            if (json.getString("systemCode") != null) {
                                if (json.getString("systemCode").equals("SCID0000000009")) {
                                    if (activity != null) {
                                        ((MainActivity) activity).errorHandler("SCID0000000009");
                                    }

                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // After a failed next-page load the page number is stepped back and isLoading is set
            // again, so scrolling can ask for that page once more.
            @Override
            public void onError(String errorType, String errorMsg) {
                if (pagenum > 1 && pagenum == currentPage) {
                    currentPage = currentPage - 1;
                    isLoading = true;
                }
                if (showProgress) {
                    if (activity != null) {
                        ((MainActivity) activity).hideProgressDialog();
                    }
                }
            }
        });

        // The reply arrives through the listener set above; only the key word and page number vary
        // between the calls made in this class.
        orderPostApi.execute(token, member_id, "0", key_word, pagenum, 20, "0", "0");
    }

    /**
     * Runs once from the constructor. It binds every view, registers the listeners, starts the
     * first request and finally adds the inflated layout to this page view.
     */
    void initViews(View view) {
        btn_NoInformation = view.findViewById(R.id.btn_NoInformation);
        mRecyclerView = view.findViewById(R.id.recycler_list);
        laySwipe = view.findViewById(R.id.laySwipe);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        mPksSearch = view.findViewById(R.id.places_autocomplete);

        btnClearSearchText = view.findViewById(R.id.btnClearSearchText);
        btnSearchRec = view.findViewById(R.id.btnSearchRec);
        btn_NoInformation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//show new page
                // Opens the same add-space screen as the fragment's menu add action on the space
                // tab.
                Fragment fragment = new AddParkingLotFragmentV2();
                Bundle bundle = new Bundle();
                bundle.putString("editspace", "2");//new add parking space
                fragment.setArguments(bundle);
                ((MainActivity) activity).addFragment(fragment);
            }
        });

        btnClearSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box also fires the text watcher, which schedules one more page-1
                // search a second after this immediate one.
                mPksSearch.setText("");
                // Clearing the shared key word keeps a later construction of this page from
                // restoring the old search at the end of initViews.
                UparkingConst.key_word = "";
                showProgress = true;
                currentPage = 1;
                getPatkingInfoTask(mPksSearch.getText().toString(), currentPage);
            }
        });
        btnSearchRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress = true;
                // Only this button saves the key word in the shared static field; typing alone
                // searches without saving it.
                UparkingConst.key_word = mPksSearch.getText().toString();
                currentPage = 1;
                String key_word = UparkingConst.key_word;
                getPatkingInfoTask(key_word, currentPage);
            }
        });

        // The watcher is attached before the restore below, so setting the saved key word there
        // also schedules a debounced search after the immediate one.
        mPksSearch.addTextChangedListener(textPlotWatcher);
        if (!UparkingConst.key_word.equals("")) {
            mPksSearch.setText(UparkingConst.key_word);
            String key_word = UparkingConst.key_word;
            getPatkingInfoTask(key_word, currentPage);
        } else {
            getPatkingInfoTask("", currentPage);
        }

        laySwipe = view.findViewById(R.id.laySwipe);
        laySwipe.setOnRefreshListener(refreshListener);


        addView(view);
    }


    /**
     * Debounces typing: each edit cancels the pending search and schedules a new one, so a search
     * runs only once the text has stayed unchanged for DELAY. For example, three letters typed 300
     * ms apart give one request 1000 ms after the last.
     */
    private TextWatcher textPlotWatcher = new TextWatcher() {

        private final long DELAY = 1000; // milliseconds
        private Runnable pendingSearch;
        // Created during construction, so it posts to the looper of the thread building this view.
        final Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // search again once typing has paused
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // Reads the box when the search runs, not from the event, so the search uses
                    // the final text.
                    String key_word = mPksSearch.getText().toString();
                    showProgress = true;
                    currentPage = 1;
                    getPatkingInfoTask(key_word, currentPage);
                }
            };
            handler.postDelayed(pendingSearch, DELAY);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Resets to page 1 and stops the swipe spinner at once; the progress dialog shown by the
     * request takes its place.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            showProgress = true;
            stopRefresh();
            getPatkingInfoTask(mPksSearch.getText().toString(), currentPage);
        }
    };

    public void stopRefresh() {
        laySwipe.setRefreshing(false);
    }


}
