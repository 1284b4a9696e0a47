/*
 * Shows a member's payment records in one RecyclerView and smart-parking records in a second one,
 * as a page inside PaymentListFragment. The constructor inflates the layout, and initViews
 * immediately requests the records from GetBookingPayLogByMemberIDv3Api. On success the whole
 * response is cached AES-encrypted in the "LOGIN" preferences under KEY_MEMBERRECORD_DATA. The
 * response is then filtered into mRecyclerViewItems, and both adapters are rebuilt. If a record
 * matches the booking id given by the fragment, its details fragment replaces the current one. The
 * global UparkingConst.payment_bkl_id drives the filter and is cleared on pull-to-refresh.
 */
package com.app.uparking.MemberRecord.ViewPagerTabLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.Activity_logApi;
import com.app.uparking.API.GetBookingPayLogByMemberIDv3Api;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CustomUI.ProgressBarDialog;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberRecord2.MemberRecord2Data;
import com.app.uparking.MainActivity;
import com.app.uparking.MemberRecord.PaymentInquiryFragment;
import com.app.uparking.ParkingSpaceBookingManagement.BookingDetailsFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPageList extends PageView implements View.OnClickListener {

    FragmentActivity activity;
    private PaymentListFragment fragment;
    /**
     * Booking id from the hosting fragment. After a successful load, the record with this id is
     * opened in BookingDetailsFragment.
     */
    private String bkl_id;

    private TextView tv_NoInformation;
    private RecyclerView mRecyclerListView;
    private RecyclerPayAndInOutAdapter mPayAndInOutReportAdapter;
    private MemberInfo memberInfo;
    private String token;
    private SharedPreferences settings;
    public SwipeRefreshLayout laySwipe;
    private RecyclerView mRecyclerSmartParking;
    private RecyclerSmartParkingAdapter mPaymentSmartParkingAdapter;
    /**
     * Set while scanning barcodes in showPayLogList so the outer loop stops after the first
     * expired one.
     */
    private boolean is_expired = false;
    /**
     * The list instance passed to each new RecyclerPayAndInOutAdapter. It is cleared when a fetch
     * starts and refilled when the response arrives.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();

    /**
     * Stops the spinner at once instead of waiting for the response. It also clears the global
     * payment_bkl_id so that no record is filtered out, then refetches.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            laySwipe.setRefreshing(false);
            UparkingConst.payment_bkl_id = "";
            getBookingPayLogByMemberID(token);
        }
    };
    /**
     * Created lazily by showProgressDialog and checked by hideProgressDialog before stopping.
     */
    public ProgressBarDialog _mProgressBarDialog;

    /**
     * Building this page also fires a network request through initViews, so each construction
     * costs one server call.
     */
    public PaymentPageList(final FragmentActivity activity, PaymentListFragment fragment, String bkl_id) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.bkl_id = bkl_id;
        memberInfo = UparkingUtil.GetMemberInfo(activity);
        token = memberInfo.getToken();
        settings = this.activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        View view = LayoutInflater.from(activity).inflate(R.layout.itinerary_list_layout, null);
        initViews(view);
    }

    /**
     * Rebuilds the lists from the encrypted cache written by the server path. If nothing is
     * cached, the default is the encryption of "{}", which decrypts back to an empty JSON object.
     * It passes intFrom 1 to the adapter, where the server path passes 0.
     */
    private void  getLocalPayLogByMemberID(){
        MemberRecord2Data records = new Gson().fromJson(UparkingUtil.DecryptAES(activity,settings.getString("KEY_MEMBERRECORD_DATA", UparkingUtil.EncryptAES(activity,"{}"))), MemberRecord2Data.class);
        if(records == null && records.getData() == null && records.getData().size() == 0){
            tv_NoInformation.setVisibility(View.VISIBLE);
        }
        else{
            tv_NoInformation.setVisibility(View.GONE);
        }
        // Skips a record only when its booking id equals payment_bkl_id and its plot type is not
        // "0". For example, with payment_bkl_id "B1", record B1 of type "2" is hidden, B1 of type
        // "0" is kept, and B2 is always kept.
        for(int i = 0 ; i < records.getData().size() ; i++){
            if(records.getData().get(i).getBooking_data().getM_bkl_id().equals(UparkingConst.payment_bkl_id) &&
                    !records.getData().get(i).getPlot_data().getM_plots_type().equals("0")){
                continue;
            } else {
                mRecyclerViewItems.add(records.getData().get(i));
            }
        }
        showPayLogList(records, 1);
    }
    void initViews(View view){
        LinearLayout mSearch_linearLayout = view.findViewById(R.id.linear_Plate_no_search);
        Button btn_302 = view.findViewById(R.id.btn_302);
        Button btn_ScannerQRcode = view.findViewById(R.id.btn_ScannerQRcode);
        this.tv_NoInformation = view.findViewById(R.id.tv_NoInformation);
        mRecyclerListView = view.findViewById(R.id.v_Recycler_list);
        mRecyclerSmartParking = view.findViewById(R.id.v_Recycler_SmartParking);
        // Each RecyclerView gets its own vertical LinearLayoutManager. showPayLogList and
        // showSmartParkingList replace these on every load.
        mRecyclerListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerListView.setLayoutManager(linearLayoutManager);

        mRecyclerSmartParking.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManagerSmartParking = new LinearLayoutManager(getContext());
        mRecyclerSmartParking.setLayoutManager(linearLayoutManagerSmartParking);

        laySwipe = view.findViewById(R.id.laySwipe);
        laySwipe.setOnRefreshListener(onSwipeToRefresh);

        btn_302.setOnClickListener(this);
        btn_ScannerQRcode.setOnClickListener(this);

        mSearch_linearLayout.setVisibility(View.VISIBLE);

        // The request is started before the inflated view is added to this page.
        getBookingPayLogByMemberID(token);
        addView(view);
    }

    public void getBookingPayLogByMemberID(final String token){
        ((MainActivity) activity).showProgressDialog();
        // Cleared before the request so that the response callback appends into an empty list.
        if(mRecyclerViewItems!= null && mRecyclerViewItems.size() > 0){
            mRecyclerViewItems.clear();
        }
        GetBookingPayLogByMemberIDv3Api mGetBookingPayLogByMemberIDv3Api = new GetBookingPayLogByMemberIDv3Api(activity);
        mGetBookingPayLogByMemberIDv3Api.setApiResponseLisener_GetBookingPayLogByMemberID(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Logs the member id and result code to Crashlytics before any parsing.
                    FirebaseCrashlytics.getInstance().log("id: " + memberInfo.getMember_id() + "\n" + "response" + response.getString("result"));
                    if (response.getString("result").equals("1")) {
                        MemberRecord2Data records = new Gson().fromJson(response.toString(), MemberRecord2Data.class);
                        // commit writes synchronously, so the cache is in place before the lists
                        // are built from this response.
                        settings.edit().putString("KEY_MEMBERRECORD_DATA", UparkingUtil.EncryptAES(activity,response.toString())).commit();
                        // The empty hint shows only when both the normal and the smart-parking
                        // lists are empty. For example, 0 records and a null smart-parking list
                        // show it, while 0 records and 2 smart-parking entries hide it.
                        if(records.getData().size() == 0 && (records.getData_smart_parking() == null || records.getData_smart_parking().size() == 0)){
                            tv_NoInformation.setVisibility(View.VISIBLE);
                        }
                        else{
                            tv_NoInformation.setVisibility(View.GONE);
                        }
                        for(int i = 0 ; i < records.getData().size() ; i++){
                            if(records.getData().get(i).getBooking_data().getM_bkl_id().equals(UparkingConst.payment_bkl_id) &&
                                    !records.getData().get(i).getPlot_data().getM_plots_type().equals("0")){
                                continue;
                            } else {
                                mRecyclerViewItems.add(records.getData().get(i));
                            }
                        }
                        showPayLogList(records, 0);
                        showSmartParkingList(records, 0);
                        // Scans the loaded records for the fragment's booking id and replaces the
                        // current fragment with that record's details, stopping at the first
                        // match.
                        if(bkl_id != null || bkl_id != "" ) {
                            for(int i = 0 ; i < records.getData().size() ; i++){
                                if(records.getData().get(i).getBooking_data().getM_bkl_id().equals(bkl_id)){
                                    ((MainActivity) activity).replaceFragment(BookingDetailsFragment.newInstance(bkl_id,records.getData().get(i)));
                                    break;
                                }
                            }
                        }
                    }else{
                        // Any result other than "1" lands here. This one system code is passed to
                        // MainActivity.errorHandler, and every other failure shows a snackbar.
                        if (response.optString("systemCode") != null && response.optString("systemCode").equals("SCID0000000009")) {
                            ((MainActivity) activity).hideProgressDialog();
                            ((MainActivity) activity).errorHandler("SCID0000000009");
                        } else {
                            if (activity != null) {
                                ((MainActivity) activity).hideProgressDialog();
                                ((MainActivity) activity).mSnackbarMessage("取得交易記錄失敗，請重新登入。");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) activity).hideProgressDialog();
                }
            }
            // Transport-level failure: shows the title and message supplied by the API in a
            // dialog.
            public void onError(String title, String message) {
                if(activity!=null) {
                    ((MainActivity) activity).hideProgressDialog();
                    UparkingConst.dialogMessage(activity, title, message, "確定", "", "0");
                }
            }
        });
        mGetBookingPayLogByMemberIDv3Api.execute(token, 0,"3","","", 1,1,"0","","","","","");
    }

    /**
     * Builds a fresh adapter on every call from the shared item list plus the full records, and
     * hides MainActivity's progress dialog. It then scans unpaid barcodes for an expired one.
     */
    void showPayLogList(MemberRecord2Data records, int intFrom){
        int i = 0;
        if(mRecyclerListView != null && records != null){
            mPayAndInOutReportAdapter = new RecyclerPayAndInOutAdapter(activity, mRecyclerViewItems, records, token, this, intFrom, bkl_id);
            mRecyclerListView.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerListView.setAdapter(mPayAndInOutReportAdapter);
            ((MainActivity) activity).hideProgressDialog();
            // Reset so that a previous call's result cannot cut this scan short.
            is_expired = false;
            for(i = 0; i < records.getData().size(); i++){
                // The inner loop breaks on the first expired barcode, and this check then ends the
                // outer loop and resets the flag. At most one dialog appears per call; for
                // example, two records with expired barcodes still give one dialog.
                if(is_expired){
                    is_expired = false;
                    break;
                }
                if(records.getData().get(i).getUnpaid_barcode_array() != null && records.getData().get(i).getUnpaid_barcode_array().size() > 0){
                    for(int barcodeSize = 0; barcodeSize < records.getData().get(i).getUnpaid_barcode_array().size(); barcodeSize++){
                        // A barcode counts as expired when its URL is non-empty, its trade
                        // platform is "15" and the lowercased URL has query parameter expired
                        // equal to 1. Because of the lowercasing, "?Expired=1" also matches.
                        if(!records.getData().get(i).getUnpaid_barcode_array().get(barcodeSize).getBarcode_url().equals("") &&
                                records.getData().get(i).getUnpaid_barcode_array().get(barcodeSize).getM_dpt_trade_platform().equals("15") &&
                                Uri.parse(records.getData().get(i).getUnpaid_barcode_array().get(barcodeSize).getBarcode_url().toLowerCase()).getQueryParameter("expired") != null &&
                                Integer.parseInt(Uri.parse(records.getData().get(i).getUnpaid_barcode_array().get(barcodeSize).getBarcode_url().toLowerCase()).getQueryParameter("expired")) == 1){
                            is_expired = true;
                            UparkingConst.dialogMessage(activity, "超商條碼繳費期限已過","您有訂單超商條碼繳費已逾期故無法再使用此方式繳費，請使用其他支付方式儘速繳納","確定", "", "0");
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Posts to the UI thread and stops the shared ProgressBarDialog only if this page created one.
     * Any exception is reported through Activity_logApi instead of being thrown.
     */
    public void hideProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(_mProgressBarDialog != null){
                        ProgressBarDialog.stopLoading();
                    }
                }
                catch (Exception e){
                    if(activity!=null) {
                        new Activity_logApi(activity, "付款資訊頁面, " + "電子發票異常", "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Hides the smart-parking list when there is no smart-parking data. Otherwise it shows the
     * list with a new adapter built from the whole records object.
     */
    void showSmartParkingList(MemberRecord2Data records, int intFrom){
        if(mRecyclerSmartParking != null ){
            if (records != null && records.getData_smart_parking() != null) {
                mPaymentSmartParkingAdapter = new RecyclerSmartParkingAdapter(activity, records, token);

                mRecyclerSmartParking.setLayoutManager(new LinearLayoutManager(activity));
                mRecyclerSmartParking.setAdapter(mPaymentSmartParkingAdapter);
                mRecyclerSmartParking.setVisibility(View.VISIBLE);
            }
            else{
                mRecyclerSmartParking.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh() {

    }
    /**
     * Called by PaymentListFragment when the first tab is selected, and always reloads from the
     * server.
     */
    public void mPayment(String token) {
        getBookingPayLogByMemberID(token);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_302:
                ((MainActivity) activity).addFragment(new PaymentInquiryFragment());
                break;
            case R.id.btn_ScannerQRcode:
                ((MainActivity) activity).checkPermission();
                break;
            default:
                break;
        }
    }
    /**
     * The dialog instance is created once on the UI thread, while showLoading is called on every
     * use. The fetch path above uses MainActivity's own progress dialog instead.
     */
    public void showProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(_mProgressBarDialog == null){
                        _mProgressBarDialog = new ProgressBarDialog(activity);
                    }
                    ProgressBarDialog.showLoading(activity);
                }
                catch (Exception e){
                    if(activity!=null) {
                        new Activity_logApi(activity, "付款資訊頁面, " + "電子發票異常", "ElectronicReceiptDialog", "ElectronicReceiptDialog Exception : " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Called from PaymentListFragment.onResume. It does nothing, so resuming does not reload the
     * records.
     */
    public void onResume() {
    }
}
