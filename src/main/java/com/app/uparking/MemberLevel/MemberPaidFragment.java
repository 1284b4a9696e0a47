/*
 * Lists the point packages a member can buy, above the member's current point balance.
 * onCreateView reads the stored member info for the token and balance, sets up the RecyclerView,
 * and calls getMemberProfitEarn. That method runs GetParkingPointsPriceApi and, when the result is
 * "1", parses the response into PointData and installs a fresh MemberPaidAdapter through initView.
 * Swiping down rereads the stored balance and repeats the request. onResume rebuilds the LinePay,
 * GooglePay and DirectPay helpers. The phone-state permission result either initialises GooglePay
 * and LinePay or sends the user to the system settings. The host activity must be a MainActivity.
 */
package com.app.uparking.MemberLevel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.app.uparking.API.GetParkingPointsPriceApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.PointData;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TapPay.DirectPay;
import com.app.uparking.TapPay.GooglePay;
import com.app.uparking.TapPay.LinePay;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPaidFragment extends Fragment {


    // 宣告layout物件
    private View inflatedView;
    /**
     * First loaded in onCreateView and reloaded from local storage on each swipe refresh.
     */
    private MemberInfo memberInfo;
    private SharedPreferences settings;
    // declare volley request queue
    private RequestQueue requestQueue;

    /**
     * Captured once in onCreateView; swipe refresh reuses this value even though it reloads
     * memberInfo.
     */
    private String token;
    private String address; // 地址
    private String cellphone;
    private SwipeRefreshLayout laySwipe;
    private static final String TAG = "MemberPaidFragment";
    private RecyclerView mRecyclerView;
    private MemberPaidAdapter _MemberPaidAdapter;
    private TextView tv_point;

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;

    /**
     * Recreated in every onResume, so these are null until the fragment first resumes; the
     * permission callback calls into them.
     */
    private GooglePay googlePay;
    private LinePay linePay;
    private DirectPay directPay;
    private int TapPayType = 0;
    private int card_position = 0;

    /**
     * Request code used when openAppSettingsIntent launches the system settings screen.
     */
    private static final int RESULT_GO_PERMISSION_SETTINGS = 103;


    @Override
    public void onDestroy() {
        setMenuVisibility(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides this fragment's menu items each time it comes back to the foreground, together
        // with setHasOptionsMenu(false) in onCreateView.
        setMenuVisibility(false);

        // New helpers on each resume, so they are bound to the activity currently hosting the
        // fragment.
        linePay = new LinePay((MainActivity) getActivity(), this);
        googlePay = new GooglePay((MainActivity) getActivity(), this);
        directPay = new DirectPay((MainActivity) getActivity(), this);

        ((MainActivity) getActivity()).updateToolBarTitle("購買服務");
    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner stops at once, and the progress dialog from getMemberProfitEarn
            // shows the loading instead.
            laySwipe.setRefreshing(false);

            // The balance comes from locally stored member info, not from the server request
            // below.
            memberInfo = UparkingUtil.GetMemberInfo(getActivity());
            // 會員可用點數
            tv_point.setText(String.valueOf(memberInfo.getOwn_pd_point()));

            getMemberProfitEarn(token);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any progress dialog is dismissed whatever the permission outcome.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgressDialog();
        }

        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An empty grantResults array means the request was cancelled, and then neither
                // branch acts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    googlePay.init();
                    linePay.init();
                } else {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // After a denial this returns false only when the user chose not to be
                        // asked again, so only that case opens the settings page; a plain denial
                        // does nothing more.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            if (getActivity() != null) {
                                ToastCompat.makeText(getActivity(), "您未允許電話權限，請前往應用程式允許權限設定", Toast.LENGTH_LONG).show();
                            }
                            openAppSettingsIntent();
                        }
                    }
                }
                break;
        }
    }

    private void openAppSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name opens this app's own details page in
        // system settings.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, RESULT_GO_PERMISSION_SETTINGS);
    }

    /**
     * Builds a new adapter on every successful load, so the list shows only the latest packages;
     * it does nothing before onCreateView has found the RecyclerView.
     */
    private void initView(String sessiontoken, PointData pointData) {
        if (mRecyclerView != null) {
            _MemberPaidAdapter = new MemberPaidAdapter(getActivity(), pointData, this);
            mRecyclerView.setAdapter(_MemberPaidAdapter);
            _MemberPaidAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 取得會員付費商品內容
     *
     * @param sessiontoken 會員token
     */
    public void getMemberProfitEarn(final String sessiontoken) {
        // The progress dialog is shown only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity) getActivity()).showProgressDialog();
        }

        GetParkingPointsPriceApi getParkingPointsPriceApi = new GetParkingPointsPriceApi(getActivity());
        getParkingPointsPriceApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject responseJO) {
                try {
                    // "1" marks success; any other result shows the server's description text in a
                    // snackbar and leaves the current list unchanged.
                    if (responseJO.getString("result").equals("1")) {
                        // The whole response maps onto PointData, and the adapter reads only its
                        // data list.
                        PointData pointData = new Gson().fromJson(responseJO.toString(), PointData.class);
                        initView(sessiontoken, pointData);
                    } else {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((MainActivity) getActivity()).mSnackbarMessage(responseJO.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing "result" or "description" key ends up here; the list stays as it
                    // was and the dialog is still hidden below.
                    e.printStackTrace();
                }

                // Reached after success, server failure and JSON errors, so the dialog closes in
                // all three cases.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // A network or API error only closes the dialog and shows no message to the user.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideProgressDialog();
                }
            }
        });
        getParkingPointsPriceApi.execute(sessiontoken);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 連接member_paid_layout.xml
        inflatedView = inflater.inflate(R.layout.member_paid_layout, null);

        ((MainActivity) getActivity()).showToolBar();

        settings = getActivity().getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);

        // Member info is read once here for the token, address, phone and the first balance
        // display.
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        token = memberInfo.getToken();
        address = memberInfo.getAddress_post_code() + memberInfo.getAddress_city()
                + memberInfo.getAddress_line1() + memberInfo.getAddress_line2();  // 地址
        cellphone = memberInfo.getCellphone();
        memberInfo.getEmail();
        laySwipe = (SwipeRefreshLayout) inflatedView.findViewById(R.id.laySwipe);
        laySwipe.setOnRefreshListener(onSwipeToRefresh);

        mRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.v_expandableListView);
        // Default params of full width and wrap-content height make the rows, which are inflated
        // with no parent, fill the list's width.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        tv_point = inflatedView.findViewById(R.id.tv_point);
        // The stored balance shows straight away, before the price request returns.
        tv_point.setText(String.valueOf(memberInfo.getOwn_pd_point()));

        // First load of the package list, using the token read above.
        getMemberProfitEarn(token);

        setHasOptionsMenu(false);
        setRetainInstance(false);

        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);

        return inflatedView;
    }
}
