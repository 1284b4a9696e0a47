/*
 * Shows the in-and-out control page: a swipe-refreshable ExpandableListView backed by
 * InAndOutControlItemAdapter. Loading runs in two steps. First it reads the encrypted
 * parking-space cache in the "LOGIN" preferences, then it calls ParkingSpaceDetailApi, whose
 * successful response replaces the cache and rebuilds the adapter. mInAndOutInformation and a
 * swipe gesture both start the same two steps, and the constructor must have set the token,
 * preferences and views before either runs.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.ParkingSpaceDetailApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class InAndOutControlPageList extends PageView {
    Context context;

    public InAndOutControlPageList(Context context, PaymentListFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        // The token is read once here and reused for every later refresh.
        memberInfo = UparkingUtil.GetMemberInfo(context);
        token = memberInfo.getToken();

        settings = this.context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        View view = LayoutInflater.from(context).inflate(R.layout.initnerary_list_layout, null);
        // initView runs after settings and fragment are set. The field initializer
        // onSwipeToRefresh is already assigned by then, because field initializers run before the
        // rest of the constructor body.
        initView(view);
    }

    private ExpandableListView mExpandableListView;
    private InAndOutControlItemAdapter mInAndOutControlItemAdapter;
    private PaymentListFragment fragment;
    private TextView tv_NoInformation;
    private MemberInfo memberInfo;
    private String member_id, bkl_ids, token;
    private SharedPreferences settings;
    public SwipeRefreshLayout laySwipe;

    private void getLocalParkingSpaceDetail() {
        MemberUparkingLotsInfoDAO parkingSpaceData;
        // With no cache, the fallback is the encrypted form of "{}", so the decrypt path is the
        // same either way. A null result, missing data or an empty list shows the no-information
        // text, and the adapter is rebuilt in every case.
        parkingSpaceData = new Gson().fromJson(UparkingUtil.DecryptAES(this.context, settings.getString("KEY_PARKINGSPACE_DATA", UparkingUtil.EncryptAES(context, "{}"))), MemberUparkingLotsInfoDAO.class);

        if (parkingSpaceData == null || parkingSpaceData.getData() == null || parkingSpaceData.getData().size() == 0) {
            tv_NoInformation.setVisibility(View.VISIBLE);
        } else {
            tv_NoInformation.setVisibility(View.GONE);
        }

        refreshAdapter(parkingSpaceData);
    }

    void initView(View view) {
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.v_expandableListView);
        laySwipe = (SwipeRefreshLayout) view.findViewById(R.id.laySwipe);
        tv_NoInformation = view.findViewById(R.id.tv_NoInformation);

        laySwipe.setOnRefreshListener(onSwipeToRefresh);
        addView(view);
    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is dismissed at once; the progress dialog from
            // getParkingSpaceDetail covers the network wait instead.
            laySwipe.setRefreshing(false);
            getLocalParkingSpaceDetail();
            getParkingSpaceDetail(token);
        }
    };


    @Override
    public void refresh() {
    }

    /**
     * Builds a fresh adapter for each data set; does nothing until initView has found the list
     * view.
     */
    void refreshAdapter(MemberUparkingLotsInfoDAO dao) {
        if (mExpandableListView != null) {
            mInAndOutControlItemAdapter = new InAndOutControlItemAdapter(context, dao, token, fragment);
            mExpandableListView.setAdapter(mInAndOutControlItemAdapter);
        }
    }

    public void getParkingSpaceDetail(String token) {
        if (context != null) {
            ((MainActivity) context).showProgressDialog();
        }
        ParkingSpaceDetailApi api = new ParkingSpaceDetailApi(context);
        api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {

                    // Only result "1" counts as success. The raw response is cached encrypted and
                    // committed synchronously before the list is rebuilt, so the next local load
                    // shows the same data.
                    if (response.getString("result").equals("1")) {
                        MemberUparkingLotsInfoDAO dao = new Gson().fromJson(response.toString(), MemberUparkingLotsInfoDAO.class);
                        settings.edit().putString("KEY_PARKINGSPACE_DATA", UparkingUtil.EncryptAES(context, response.toString())).commit();

                        if (dao.getData().size() == 0) {
                            tv_NoInformation.setVisibility(View.VISIBLE);
                        } else {
                            tv_NoInformation.setVisibility(View.GONE);
                        }

                        refreshAdapter(dao);
                    } else {
                        // The system code SCID0000000009 goes to MainActivity's error handler; any
                        // other failure shows the title and description joined in a snackbar.
                        if (response.getString("systemCode") != null && response.getString("systemCode").equals("SCID0000000009")) {
                            if (context != null) {
                                ((MainActivity) context).errorHandler("SCID0000000009");
                            }
                        } else {
                            if (context != null) {
                                ((MainActivity) context).mSnackbarMessage(response.getString("title") + response.getString("description"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key throws here and skips the rest of the handling, but the
                    // progress dialog is still hidden below.
                    e.printStackTrace();
                }

                if (context != null) {
                    ((MainActivity) context).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorHashCode, String errorLog) {

                if (context != null) {
                    ((MainActivity) context).hideProgressDialog();
                }
            }
        });
        api.execute_v2(token);
    }

    /**
     * Shows cached data at once, then replaces it when the server answers.
     */
    public void mInAndOutInformation(String token) {
        getLocalParkingSpaceDetail();
        getParkingSpaceDetail(token);
    }
}
