/*
 * Shows and edits the list of households allowed to share one parking space. onCreateView reads
 * the lot and space from JSON-encoded arguments and calls mGetHouseholdListApi. On success that
 * method builds a fresh ParkingLotsHouseholdListAdapter in initView, and pull-to-refresh calls the
 * same method. The toolbar add item opens a phone-number dialog whose request goes through
 * mAddHouseholdListApi, and a successful add triggers another fetch. plotsId and pkId are set from
 * the arguments and shared by every request. The host activity must be a MainActivity, because it
 * is cast for the toolbar and progress dialog.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.uparking.API.HouseholdListApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.Households;
import com.app.uparking.DAO.Households_settings;
import com.app.uparking.DAO.Pkspace_data;
import com.app.uparking.DAO.Plots_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingLotsHouseholdListFragment extends Fragment {

    //getVaule
    String plotsId = "";
    /**
     * Both ids stay empty strings when the arguments are missing or hold no matching data, and are
     * then sent as they are.
     */
    String pkId = "";

    //View
    private View inflatedView;

    SwipeRefreshLayout swipeRefreshLayout;
    ExpandableListView householdListView;
    TextView emptyText;

    ParkingLotsHouseholdListAdapter adapter;

    private Plots_data plots_data;
    private Pkspace_data pkspace_data;


    /**
     * Pull-to-refresh refetches with the ids stored in the fields, not any passed-in values.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mGetHouseholdListApi(plotsId, pkId);
        }
    };

    /**
     * Builds a non-cancellable dialog holding a numeric text field. The token is read once, when
     * the dialog is built, and used by the add request.
     */
    public void getAlertDialog(String title, String message) {

        String Token = UparkingUtil.GetMemberInfo(getActivity()).getToken();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        //設定dialog 的title
        alert.setTitle(title);
        //設定Dialog 是否可以按旁邊跳開
        alert.setCancelable(false);
        //設定dialog 的訊息
        alert.setMessage(message);
        final EditText phoneText = new EditText(getActivity());
        phoneText.setHint("請輸入住戶電話");
        alert.setView(phoneText);
        // Number-class input limits the keyboard to digits for the phone number.
        phoneText.setInputType(InputType.TYPE_CLASS_NUMBER);
        //設定dialog的positive button
        alert.setPositiveButton("新增", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Whatever was typed, including an empty string, is sent as a one-element phone
                // array; nothing is checked here.
                String[] m_cellphone = {phoneText.getText().toString()};

                Households_settings mAddHousehold = new Households_settings();
                mAddHousehold.setActivity("SET ONLY SAME COMMUNITY");
                // "0" marks an addition, the counterpart of the adapter's delete request, which
                // uses "1".
                mAddHousehold.setIs_delete("0");
                mAddHousehold.setToken(Token);
                mAddHousehold.setM_plots_id(plotsId);
                mAddHousehold.setM_pk_id(pkId);
                mAddHousehold.setM_cellphone_array(m_cellphone);

                mAddHouseholdListApi(mAddHousehold);
            }
        });
        //設定dialog的negative button
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按下取消後的流程
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Each call creates a new adapter from the given Households and replaces the one on the list
     * view, so a refresh rebuilds every row. Nothing happens if the layout has no list view.
     */
    public void initView(View inflatedView, Households mHouseholds, String plotsId, String pkId) {

        householdListView = (ExpandableListView) inflatedView.findViewById(R.id.v_householditem_list);

        if (householdListView != null) {
            adapter = new ParkingLotsHouseholdListAdapter(getActivity(), mHouseholds, plotsId, pkId);
            householdListView.setAdapter(adapter);
        }
    }

    /**
     * Shows the progress dialog before the request and hides it in either callback.
     */
    public void mAddHouseholdListApi(Households_settings mMapHousehold) {
        HouseholdListApi houseHold_Api = new HouseholdListApi(getActivity());
        ((MainActivity) getActivity()).showProgressDialog();

        houseHold_Api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject Response) {
                // The response can arrive after the fragment has left its activity. Returning
                // early avoids casting a null activity, and in that case this callback does not
                // hide the dialog.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideProgressDialog();
                try {
                    Toast toast;
                    // Result "1" refetches the whole list so the new household appears. Result "2"
                    // means the member was not found: it reopens the add dialog so another number
                    // can be tried. Other results show title and descrition joined.
                    if (Response.getString("result").equals("1")) {
                        mGetHouseholdListApi(plotsId, pkId);
                        toast = Toast.makeText(getActivity(), "名單新增成功", Toast.LENGTH_SHORT);
                    } else if (Response.getString("result").equals("2")) {
                        getAlertDialog("停車場住戶名單", "請新增住戶停單");
                        toast = Toast.makeText(getActivity(), "系統找不到該會員，請確認該會員是否成為易停網會員", Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(getActivity(), Response.getString("title") + Response.getString("descrition"), Toast.LENGTH_SHORT);
                    }
                    toast.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String type, String message) {
                // Same guard as in onCompleted: the dialog is hidden only while an activity is
                // attached.
                if (getActivity() != null) ((MainActivity) getActivity()).hideProgressDialog();
            }
        });
        houseHold_Api.execute(mMapHousehold);
    }

    /**
     * Fetches the household list with the refresh spinner on. Every path turns the spinner off
     * again: success, server error, JSON error and onError.
     */
    public void mGetHouseholdListApi(final String plotsId, final String pkId) {
        swipeRefreshLayout.setRefreshing(true);
        HouseholdListApi houseHold_Api = new HouseholdListApi(getActivity());
        String Token = UparkingUtil.GetMemberInfo(getActivity()).getToken();

        houseHold_Api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject Response) {
                try {
                    if (Response.getString("result").equals("1")) {
                        swipeRefreshLayout.setRefreshing(false);
                        Gson gson = new Gson();
                        // The whole response object is mapped onto Households, and the list is
                        // read from its data field.
                        Households mHouseholds = gson.fromJson(Response.toString(), Households.class);

                        // An empty data array shows the no-household text. The adapter is still
                        // rebuilt, so old rows are cleared as well.
                        if (mHouseholds.getData().length == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else
                            emptyText.setVisibility(View.GONE);

                        initView(inflatedView, mHouseholds, plotsId, pkId);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast toast = Toast.makeText(getActivity(), Response.getString("title") + Response.getString("descrition"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String type, String message) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The list is fetched with execute2 using token, lot id and space id. Additions instead go
        // through execute with a Households_settings.
        houseHold_Api.execute2(Token, plotsId, pkId);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {


        // The menu is cleared first, so only the items of menu_main2 appear.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);
        final MenuItem itemAdd = menu.findItem(R.id.action_add);

        itemAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // This is the same dialog that reopens when an add finds no member.
                getAlertDialog("停車場住戶名單", "請新增住戶停單");

                return true;
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {

        inflatedView = layoutInflater.inflate(R.layout.households_list_layout, null);

        emptyText = (TextView) inflatedView.findViewById(R.id.tv_NoHousehold);

        swipeRefreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.laySwipe_HouseholdsList);
        swipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE);

        ((MainActivity) getActivity()).showToolBar();
        final Bundle bundleResult = getArguments();

        if (bundleResult != null) {
            Gson gson = new Gson();
            // The arguments carry the lot and space as JSON strings. Gson turns the empty default
            // into null, which the null checks below cover.
            String Plots_data = bundleResult.getString("Plots_data", "");
            String Pkspace_data = bundleResult.getString("Pkspace_data", "");

            plots_data = gson.fromJson(Plots_data, Plots_data.class);
            pkspace_data = gson.fromJson(Pkspace_data, Pkspace_data.class);

            if (plots_data != null) {
                plotsId = plots_data.getM_plots_id();
            }

            if (pkspace_data != null) {
                pkId = pkspace_data.getM_pk_id();
            }

            // Clearing the arguments means a recreated view finds no JSON and keeps the ids
            // already in the fields.
            bundleResult.clear();
        }
        // The first fetch runs on every view creation, after the ids are set.
        mGetHouseholdListApi(plotsId, pkId);


        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).hideToolBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is requested on every resume, so onCreateOptionsMenu installs the add
        // item and the toolbar title is set again.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).updateToolBarTitle("車位共享 - 限定共享名單");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one back press pops the fragment once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Sets the shared plotsTag to "1" before popping this fragment.
                            // Returning true consumes the key, so the activity's own back handling
                            // does not run.
                            UparkingConst.plotsTag = "1";
                            getFragmentManager().popBackStack();
                            return true;
                    }
                }
                return false;
            }
        });
    }
}
