/*
 * Shows the member's profit-share records in a paged expandable list and lets the member take out
 * an amount, either as a withdrawal or as a point transfer. onResume and swipe-to-refresh both
 * reset currentPage to 1 and call getMemberProfitEarn. A page-1 response builds a new adapter
 * through initView, which installs a scroll listener that asks for the next page whenever the list
 * reaches its bottom. Later pages are appended to profitEarn and handed to the adapter. The
 * callbacks share currentPage, isLoading and isRequesting. The options-menu item opens
 * takeProfitDialog, whose buttons call takeProfitEarnApi; that call reloads page 1 on success and
 * reopens the dialog when the result is "0".
 */
package com.app.uparking.MemberRecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.uparking.API.ProfitEarnaApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.ProfitsData.Profits;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfitEarnFragment extends Fragment {

    private View inflatedView;
    private TextView total_money,lblPayment,lblMemberLogHint,title_name;
    private LinearLayout lnearLayoutInformation;
    private RequestQueue requestQueue;
    private String token;
    private SharedPreferences settings;
    private SwipeRefreshLayout laySwipe;
    /**
     * currentPage is the page whose response is expected next. totalPage is copied from each
     * successful response.
     */
    private int currentPage=1,totalPage;
    /**
     * Holds the page-1 response; rows from each later page are appended to its data list.
     */
    private Profits profitEarn = null;
    private MemberInfo memberInfo;
    private ExpandableListView mExpandableListView;
    private MemberProfitAdapter _MemberProfitAdapter;
    /**
     * Set true by every successful response and cleared only when currentPage passes totalPage;
     * while true, reaching the bottom requests another page.
     */
    private boolean isLoading;
    /**
     * Set only by the scroll listener before a page request and cleared in both callbacks, so one
     * bottom-scroll cannot start a second request while the first is pending.
     */
    private boolean isRequesting;
    /**
     * Last non-empty total from the server, passed to the withdrawal dialog; it stays "" until
     * such a total arrives.
     */
    private String profitPrice = "";

    /**
     * Called only for page-1 responses. It replaces any earlier adapter, so a refresh drops rows
     * appended from later pages. The listener captures token for its next-page requests.
     */
    private void initView(final String token, final int totalPage, final Profits profit){

        if (mExpandableListView != null){
            _MemberProfitAdapter = new MemberProfitAdapter(getActivity(),profit);
            mExpandableListView.setAdapter(_MemberProfitAdapter);
            _MemberProfitAdapter.notifyDataSetChanged();

            // Below API 23 no scroll listener is set, so only page 1 is ever loaded there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(final AbsListView arg0, final int arg1) {
                        // Load the next page once the list can no longer scroll down
                        if (!mExpandableListView.canScrollVertically(1)) {
                            // A bottom-scroll that arrives while a page request is pending is
                            // ignored.
                            if (isRequesting) return;

                            // isLoading becomes false only after a request past the last page. So
                            // with total_page 3, page 4 is still requested once before the
                            // end-of-list message shows. currentPage is advanced before the
                            // request and is rolled back if it fails.
                            if (isLoading){
                                isRequesting = true;
                                currentPage = currentPage+1;
                                getMemberProfitEarn(token,currentPage);

                            }else {
                                if (getActivity() != null && isVisible()){
                                    ((MainActivity)getActivity()).mSnackbarMessage("已經到底了");
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {}
                });
            }
        }

    }


    /**
     * The page is sent to the server, but the response is handled against the currentPage field,
     * so callers must set currentPage to page first. Every caller here does this.
     */
    public void getMemberProfitEarn(final String token,final int page){
        if (isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        ProfitEarnaApi mProfitEarnaApi = new ProfitEarnaApi(getActivity());
        mProfitEarnaApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                isRequesting = false;
                try {
                    // Only result "1" is treated as data. Any other result shows the server's
                    // description as a snackbar.
                    if (response.getString("result").equals("1")){

                        Gson gson = new Gson();
                        Profits profits = gson.fromJson(response.toString(),Profits.class);

                        // An empty total hides the title, and profitPrice keeps its previous
                        // value.
                        if (profits.getTotal().equals("")){
                            title_name.setVisibility(View.GONE);
                        }else {
                            title_name.setTextColor(ContextCompat.getColor(title_name.getContext(), R.color.blue));
                            title_name.setText("可提領金額 "+profits.getTotal()+" 元");
                            profitPrice = profits.getTotal();
                            title_name.setVisibility(View.VISIBLE);
                        }
                        // The empty-list hint appears only for an empty first page; an empty later
                        // page hides it.
                        if (currentPage == 1 && profits.getData().size() == 0){
                            lblMemberLogHint.setVisibility(View.VISIBLE);
                            lblMemberLogHint.setText("沒有任何分潤記錄");
                        }else {
                            lblMemberLogHint.setVisibility(View.GONE);
                        }

                        totalPage = profits.getTotal_page();
                        isLoading = true;
                        // For example, with total_page 3, page 1 rebuilds the list, pages 2 and 3
                        // are appended, and page 4 only ends paging. currentPage then stays at 4
                        // until a refresh or resume.
                        if (currentPage == 1){
                            profitEarn = profits;
                            initView(token,totalPage,profits);
                        }else if (currentPage > totalPage){
                            isLoading = false;
                            if (isVisible()){
                                ((MainActivity)getActivity()).mSnackbarMessage("已經到底了");
                            }

                        }else {
                            // The fragment's own list gains the new rows, and the adapter is given
                            // only this page's Profits.
                            profitEarn.getData().addAll(profits.getData());
                            _MemberProfitAdapter.updateList(profits);
                        }
                    }else {
                        if (getActivity() != null && isVisible()){
                            ((MainActivity)getActivity()).mSnackbarMessage(response.getString("description"));
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error the flow still falls through, so the progress dialog below
                    // is hidden.
                    e.printStackTrace();
                }

                if (isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String code, String err) {
                // Rolling currentPage back, never below 1, makes the next bottom-scroll retry the
                // same page. isLoading is left unchanged.
                isRequesting = false;
                if (currentPage > 1){
                    currentPage = currentPage-1;
                }
                if (isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
            }

        });
        mProfitEarnaApi.GetMemberProfit_execute(token,page);

    }

    /**
     * Creates the Volley queue on first use and returns the same instance on later calls.
     */
    public RequestQueue getRequestQueue(){
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only this fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_takeprofitearn, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_takeprofit);
        searchViewItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Uses the most recent total, or "" if no total has arrived yet.
                takeProfitDialog(profitPrice);

                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent and later returned as the fragment's root view.
        inflatedView = inflater.inflate(R.layout.memberrecord_layout, null);
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        lblMemberLogHint = (TextView) inflatedView.findViewById(R.id.lblMemberLogHint);
        // The token is read once, when the view is created, and is used by every request this
        // fragment makes.
        token = memberInfo.getToken();

        laySwipe = (SwipeRefreshLayout) inflatedView.findViewById(R.id.laySwipe_mmrecorder);
        laySwipe.setOnRefreshListener(onSwipeToRefresh);

        total_money = (TextView) inflatedView.findViewById(R.id.total_money);
        lblPayment = (TextView) inflatedView.findViewById(R.id.lblPayment);


        title_name = (TextView) inflatedView.findViewById(R.id.title_name);

        mExpandableListView = (ExpandableListView) inflatedView.findViewById(R.id.expandableListView_Parent_mmrecorder);

        lnearLayoutInformation = (LinearLayout) inflatedView.findViewById(R.id.lnearLayoutInformation);

        // These summary views are hidden whenever this fragment shows the shared record layout.
        lblPayment.setVisibility(View.GONE);
        total_money.setVisibility(View.GONE);
        lnearLayoutInformation.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) inflatedView.findViewById(R.id.toolbar);
        // Without this call, onCreateOptionsMenu is not invoked and the take-profit item never
        // appears.
        setHasOptionsMenu(true);

        inflatedView.setFocusable(true);
        inflatedView.setFocusableInTouchMode(true);

        return inflatedView;
    }
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner stops at once; the progress dialog shown by the request takes its
            // place.
            currentPage = 1;
            laySwipe.setRefreshing(false);
            getMemberProfitEarn(token,currentPage);
        }
    };


    @Override
    public void onDestroy() {
        // Also hides the progress dialog in case a request is still pending when the fragment is
        // destroyed.
        setMenuVisibility(false);
        ((MainActivity)getActivity()).hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The filter item is consumed with no action, which keeps it from reaching super.
            case R.id.menu_filiter:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        // Every resume reloads from page 1, so returning to this screen rebuilds the list.
        currentPage = 1;
        ((MainActivity)getActivity()).updateToolBarTitle("分潤記錄");
        getMemberProfitEarn(token,currentPage);
    }


    public void takeProfitDialog(final String price){

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedView = inflater.inflate(R.layout.withdrawal_amount_dialog, null);
        Button btn_withdrawal = (Button) inflatedView.findViewById(R.id.btn_withdrawal_amount);
        Button btn_turn_point = (Button) inflatedView.findViewById(R.id.btn_turn_point);
        Button btn_cancel = (Button) inflatedView.findViewById(R.id.btn_cancel);
        final EditText edit_amout = (EditText) inflatedView.findViewById(R.id.edit_amout);
        TextView tv_price = (TextView) inflatedView.findViewById(R.id.tv_price);
        TextView tv_ecrown = (TextView) inflatedView.findViewById(R.id.tv_ecrown);
        TextView tv_des = (TextView) inflatedView.findViewById(R.id.tv_des);


        tv_ecrown.setVisibility(View.GONE);
        tv_des.setVisibility(View.VISIBLE);

        String price_Str  = "0";
        // An empty price is displayed as "0".
        if (!price.equals("") && price != null){
           price_Str = price;
        }


        Integer.valueOf(price_Str);
        // The withdrawal button starts disabled, and nothing in this method enables it.
        btn_withdrawal.setEnabled(false);

        tv_price.setText("可提領金額 : "+price_Str);

        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
        // With cancelling disabled, the dialog closes only through the cancel button or a valid
        // submit.
        aBuilder.setCancelable(false);
        aBuilder.setView(inflatedView);
        final AlertDialog dialog = aBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text and the exact string "0" are rejected here; any other text is
                // sent as entered.
                if (edit_amout.getText().toString().equals("") || edit_amout.getText().toString().equals("0")){
                    UparkingConst.dialogMessage(getActivity(), "金額異常", "您提領金額異常，請數入正確金額。", "確定", "", "0");
                }else {
                    // The withdrawal button sends type "1001" and the point-transfer button sends
                    // "1002"; the dialog closes as soon as the request is sent.
                    takeProfitEarnApi(token,edit_amout.getText().toString(),"1001");
                    dialog.dismiss();
                }
            }
        });

        btn_turn_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_amout.getText().toString().equals("") || edit_amout.getText().toString().equals("0")){
                    UparkingConst.dialogMessage(getActivity(), "轉移點數異常", "您欲轉移點數異常，請數入正確額度。", "確定", "", "0");
                }else {
                    takeProfitEarnApi(token,edit_amout.getText().toString(),"1002");
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * On result "1", page 1 is reloaded and the server's title and description are shown. On
     * result "0", the dialog is reopened with the last known total so the member can retry. Any
     * other result shows nothing beyond hiding the progress dialog.
     */
    public void takeProfitEarnApi(final String token, final String accout, final String type_id){
        if (isVisible()){
            ((MainActivity)getActivity()).showProgressDialog();
        }
        ProfitEarnaApi mProfitEarnaApi = new ProfitEarnaApi(getActivity());
        mProfitEarnaApi.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                if (isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }

                try {

                    if (response.getString("result").equals("1")){
                        currentPage = 1;
                        getMemberProfitEarn(token,currentPage);
                        if (getActivity() != null && isVisible()){
                            UparkingConst.dialogMessage(getActivity(), response.getString("title"), response.getString("description"), "確定", "", "0");
                        }
                    }else if (response.getString("result").equals("0")){
                        takeProfitDialog(profitPrice);
                        if (getActivity() != null && isVisible()){
                            UparkingConst.dialogMessage(getActivity(), response.getString("title"), response.getString("description"), "確定", "", "0");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String code, String err) {
                if (getActivity() != null && isVisible()){
                    ((MainActivity)getActivity()).hideProgressDialog();
                }
            }

        });
        mProfitEarnaApi.TakeProfit_execute(token,accout,type_id);

    }

}
