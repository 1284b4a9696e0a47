/*
 * Shows the logged-in member's received promotional offers as a pull-to-refresh list inside a tab
 * page. The constructor reads the member's token and id, inflates the layout and hands it to
 * initLayout. initLayout binds the views and starts the first load, or asks the user to log in
 * when the token is empty. getMemberReceivedAd fetches the offers and parses them. It may open the
 * details of the offer matching m_asad_id, then marks the ads read through
 * getAuthorizedStoreAdRead and rebuilds the list through initView. Pull-to-refresh repeats the
 * same load with the token cached at construction.
 */
package com.app.uparking.AuthorizedStore.TabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.AuthorizedStoreApi;
import com.app.uparking.API.MemberUnreadCntApi;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreOfferNews;
import com.app.uparking.AuthorizedStore.AuthorizedStorePreferentialRecyclerAdpater;
import com.app.uparking.AuthorizedStore.PromotionDetailsFragment;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedStoreThree extends AuthorizedStorePageView {
    FragmentActivity activity;
    private EditText mAuthorizedStroreSearch;
    private ImageButton btnClearSearchText,btnSearchRec,btn_NoInformation;
    private LinearLayout mLinearLayout;
    private CardView cardView_PlaceSearch;
    private RecyclerView mRecyclerView;
    private AuthorizedStorePreferentialRecyclerAdpater mAuthorizedStorePreferentialRecyclerAdpater;
    private ExpandableListView mExpandableListView;
    public SwipeRefreshLayout laySwipeGpsSearch;
    private AuthorizedStoreTabFragment fragment;
    private AuthorizedStore allAuthorizedStore = null;
    private MemberInfo memberInfo;
    private TextView lblAuthorizedStore;
    private int currentPage = 1;
    private boolean isLoading = false;
    private int totalPage = 0;
    private String token;
    private String member_id;
    /**
     * Id of an offer whose details should open automatically when a load returns it; set by the
     * constructor and cleared after the first match.
     */
    private String m_asad_id="";
    /**
     * Reset to 0 when the read call succeeds and copied into the global unread badge count.
     */
    private int Count=0;
    /**
     * Passed unchanged to the adapter and to every details fragment's arguments.
     */
    private int startIndex = 0;
    private SharedPreferences settings;
    /**
     * m_asad_id and startIndex are stored before initLayout runs, because initLayout may start the
     * load whose callback reads both.
     */
    public AuthorizedStoreThree(FragmentActivity activity, AuthorizedStoreTabFragment fragment,String m_asad_id,int startIndex) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        member_id = memberInfo.getMember_id();
        this.m_asad_id = m_asad_id;
        this.startIndex = startIndex;
        settings = this.activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Inflated without a parent; initLayout attaches it to this page with addView as its last
        // step.
        View view = LayoutInflater.from(activity).inflate(R.layout.authorizedstore_layout, null);
        initLayout(view);
    }

    /**
     * Builds a new adapter on each call, replacing the list's previous contents with offerNews.
     * Tapping a row opens PromotionDetailsFragment for that offer.
     */
    private void initView(View v, AuthorizedStoreOfferNews offerNews, int type){
        if(mRecyclerView != null){
            mAuthorizedStorePreferentialRecyclerAdpater = new AuthorizedStorePreferentialRecyclerAdpater(activity, startIndex, offerNews);
            mRecyclerView.setAdapter(mAuthorizedStorePreferentialRecyclerAdpater);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mAuthorizedStorePreferentialRecyclerAdpater.setOnItemClickListener(new AuthorizedStorePreferentialRecyclerAdpater.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    FirebaseCrashlytics.getInstance().log("promotionDetailsFragment: id: " + memberInfo.getMember_id());
                    Fragment promotionDetailsFragment = new PromotionDetailsFragment();
                    Bundle b = new Bundle();
                    // The row position is used directly as an index into offerNews.getData(), so
                    // adapter rows must map one-to-one and in order to the data array.
                    b.putString("authorizedStoreOfferNews", new Gson().toJson(offerNews.getData()[position]));
                    b.putInt("startIndex", startIndex);
                    promotionDetailsFragment.setArguments(b);
                    ((MainActivity) activity).addFragment(promotionDetailsFragment);
                }
            });
        }
    }

    /**
     * Sends the token through MemberUnreadCntApi.execute2. On result "1" it zeroes both Count and
     * UparkingConst.unReadBadgeCount. A JSON error only prints its stack trace, and a network
     * error leaves the badge unchanged.
     */
    public void getAuthorizedStoreAdRead(String token){
        MemberUnreadCntApi mMemberUnreadCntApi = new MemberUnreadCntApi(activity);
        mMemberUnreadCntApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    if(response.getString("result").equals("1")){
                        Count=0;
                        UparkingConst.unReadBadgeCount=Count;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String title, String message) {

            }
        });
        mMemberUnreadCntApi.execute2(token);
    }

    /**
     * Shows the progress dialog and refresh spinner before the request. Both are turned off in
     * onCompleted and in onError, so every response path clears them.
     */
    public void getMemberReceivedAd(String token){
        ((MainActivity) activity).showProgressDialog();
        laySwipeGpsSearch.setRefreshing(true);
        btn_NoInformation.setVisibility(View.GONE);
        AuthorizedStoreApi authorizedStoreApi = new AuthorizedStoreApi(activity);
        authorizedStoreApi.setApiGetMemberReceivedAdListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                ((MainActivity) activity).hideProgressDialog();
                try {
                    if (jsonObject.getString("result").equals("1")) {
                        AuthorizedStoreOfferNews authorizedStoreOfferNews = new Gson().fromJson(jsonObject.toString(), AuthorizedStoreOfferNews.class);
                        // An empty array leads to the "no offers" hint instead of a list; the read
                        // call and initView below still run for it.
                        int data_length = authorizedStoreOfferNews.getData().length;
                        if (data_length <= 0) {
                            lblAuthorizedStore.setVisibility(View.VISIBLE);
                            lblAuthorizedStore.setText("目前沒有任何\n優惠資訊");
                        }else{
                            for(int i=0;i<data_length;i++){
                                // When an offer matches m_asad_id, its details open directly once;
                                // the list is still built and marked read below.
                                if(authorizedStoreOfferNews.getData()[i].getM_asad_id().equals(m_asad_id)){
                                    FirebaseCrashlytics.getInstance().log("promotionDetailsFragment: id: " + memberInfo.getMember_id());
                                    Fragment promotionDetailsFragment = new PromotionDetailsFragment();
                                    Bundle b = new Bundle();
                                    b.putString("authorizedStoreOfferNews", new Gson().toJson(authorizedStoreOfferNews.getData()[i]));
                                    b.putInt("startIndex", startIndex);
                                    promotionDetailsFragment.setArguments(b);
                                    ((MainActivity) activity).addFragment(promotionDetailsFragment);
                                    // Clears m_asad_id so later loads do not open the details again.
                                    m_asad_id = "";
                                    // The break means only the first offer matching m_asad_id is
                                    // opened, even if several match.
                                    break;
                                }
                            }
                            lblAuthorizedStore.setVisibility(View.GONE);
                        }
                        // Runs for every result "1" response, empty or not, so the unread badge is
                        // reset each time the offers are loaded.
                        getAuthorizedStoreAdRead(token);
                        // Also runs for an empty array, which replaces any earlier list with an
                        // empty one.
                        initView(laySwipeGpsSearch, authorizedStoreOfferNews,0);
                    }else if (jsonObject.getString("result").equals("2")){
                        lblAuthorizedStore.setVisibility(View.VISIBLE);
                        lblAuthorizedStore.setText("目前沒有任何\n優惠資訊");
                    }else{
                        // Any other result shows the server's title and description joined
                        // together in a snackbar.
                        if(activity != null) {
                            ((MainActivity)activity).mSnackbarMessage(jsonObject.getString("title") + jsonObject.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits after the catch, so the spinner also stops when a JSON field is missing.
                laySwipeGpsSearch.setRefreshing(false);
            }

            @Override
            public void onError(String title, String message) {
                ((MainActivity) activity).hideProgressDialog();
                laySwipeGpsSearch.setRefreshing(false);
            }
        });
        authorizedStoreApi.execute5(token);
    }
    /**
     * Pull-to-refresh reloads only when the member's token is non-empty. The request uses the
     * token field cached by the constructor, not a fresh read from memberInfo.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(memberInfo != null && !memberInfo.getToken().equals("")) {
                getMemberReceivedAd(token);
            }else{
                if(activity != null) {
                    ((MainActivity) activity).mSnackbarMessage("請先登入");
                }
            }
        }
    };

    /**
     * Binds the views from the inflated layout, hides the search card, information layout and
     * no-information button, and sets up the swipe listener and list layout. It then starts the
     * first load.
     */
    void initLayout(View mView) {

        mRecyclerView  = (RecyclerView) mView.findViewById(R.id.recycler_list);
        cardView_PlaceSearch = (CardView) mView.findViewById(R.id.cardView_PlaceSearch);
        mAuthorizedStroreSearch = (EditText)mView.findViewById(R.id.places_autocomplete);
        btnClearSearchText = (ImageButton) mView.findViewById(R.id.btnClearSearchText);
        btnSearchRec = (ImageButton) mView.findViewById(R.id.btnSearchRec);
        btn_NoInformation = (ImageButton) mView.findViewById(R.id.btn_NoInformation);
        lblAuthorizedStore = (TextView) mView.findViewById(R.id.tv_LogHint);
        laySwipeGpsSearch = (SwipeRefreshLayout) mView.findViewById(R.id.laySwipe_AuthorizedStore);
        mLinearLayout = (LinearLayout) mView.findViewById(R.id.lnearLayoutInformation);
        mLinearLayout.setVisibility(View.GONE);
        cardView_PlaceSearch.setVisibility(View.GONE);
        btn_NoInformation.setVisibility(View.GONE);
        laySwipeGpsSearch.setOnRefreshListener(onSwipeToRefresh);
        //設定目前滾動條的顏色
        laySwipeGpsSearch.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // Makes each row fill the list's width and wrap its height when the item view supplies no
        // layout params of its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }};
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The first load runs only with a non-empty token. Otherwise the login/register dialog
        // opens and a "please log in" snackbar appears.
        if(memberInfo != null && !memberInfo.getToken().equals("")) {
            getMemberReceivedAd(token);
        }else{
            ((MainActivity) activity).mLoginAndVehicle_Dialog("尚未登入/註冊會員",
                    "若想查看優惠消息請先行登入或註冊,是否前往?", "0");
            if(activity != null) {
                ((MainActivity) activity).mSnackbarMessage("請先登入");
            }
        }
        // Adding the inflated view last means every view reference above is bound before the page
        // appears.
        this.addView(mView);
    }

}
