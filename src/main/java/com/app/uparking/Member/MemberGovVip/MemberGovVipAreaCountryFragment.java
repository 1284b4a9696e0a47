/*
 * Shows a three-column grid of city toggles for one vehicle and sends the chosen set of cities
 * back to the server. initView reads the vehicle id, a return-mode flag and a JSON copy of the
 * saved city settings from the arguments, then asks the server for the city list. When that
 * succeeds, loadCityNames builds a ToggleButtonAdapter and keeps a reference to its checked-flag
 * list. The save button walks that list alongside cityInfoList, turns each flag into 1 or 0 under
 * the city's tag, and passes the request to UpdateMemberVehicleVipAutoGovPayCountryApi. A
 * successful save refreshes the member info and then either pops back or opens
 * ModifyUserInfoFragment.
 */
package com.app.uparking.Member.MemberGovVip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GetVipAutoGovPayCountrySettingsApi;
import com.app.uparking.API.MemberApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.AddressData.CityInfo;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.Vip_auto_gov_pay_country;
import com.app.uparking.DAO.VehicleVipRequest;
import com.app.uparking.MainActivity;
import com.app.uparking.Member.MemberGovVip.Data.JsonResult;
import com.app.uparking.Member.ModifyUserInfoFragment;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberGovVipAreaCountryFragment extends Fragment implements View.OnClickListener, ToggleButtonAdapter.OnCityNameClickListener {
    private RecyclerView recyclerView;
    /**
     * Replaced by the server list on a non-empty success response; index i here must line up with
     * index i of isCheckedList, because the save loop pairs them by position.
     */
    private List<CityInfo> cityInfoList = new ArrayList<>();
    /**
     * The same list object the adapter writes to when a toggle changes, so reading it at save time
     * sees the latest choices; it stays null until the city list has loaded.
     */
    private ArrayList<Boolean> isCheckedList;
    private SharedPreferences settings;
    private MemberInfo memberInfo;
    private ImageView imageBack;
    /**
     * Sent as the vehicle id in the update request; an empty string when the argument is absent.
     */
    private String vehicleID;
    /**
     * When true and the back stack is not empty, a successful save pops back instead of opening
     * ModifyUserInfoFragment.
     */
    private boolean isCreateCarModelFragment;
    private Button btnGovPayCountry;
    /**
     * Passed to the adapter, which reads its fields by city tag to preset each toggle; null when
     * there are no arguments or the JSON string is missing.
     */
    private Vip_auto_gov_pay_country vipAutoGovPayCountry;

    /**
     * Requests the city list with the member token, so memberInfo must already be set; initView
     * assigns it just before calling this.
     */
    private void getVipAutoGovPayCountrySettings() {
        GetVipAutoGovPayCountrySettingsApi getVipAutoGovPayCountrySettingsApi = new GetVipAutoGovPayCountrySettingsApi(getActivity());

        getVipAutoGovPayCountrySettingsApi.setApi_Listener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                try {
                    // Only "1" builds the grid, and only when data holds at least one city; an
                    // empty list leaves the grid empty and isCheckedList null, so the save button
                    // then does nothing.
                    if(response.getString("result").equals("1")){
                        JsonResult result = new Gson().fromJson(response.toString(),JsonResult.class);
                        if(result.getData().size()>0){
                            cityInfoList = result.getData();
                            loadCityNames(cityInfoList); // 把 result 存成變數或後續處理
                        }
                    }else if(response.getString("result").equals("0")){
                        ((MainActivity) getActivity()).mSnackbarMessage(response.getString("title")+"，"+response.getString("description"));
                    }
                } catch (JSONException e) {
                    // A response without a string "result" key surfaces as an unchecked exception
                    // instead of being ignored.
                    throw new RuntimeException(e);
                }
            }

            // Failures are not reported here, so the grid simply stays empty.
            @Override
            public void onError(String title, String message) {

            }
        });
        getVipAutoGovPayCountrySettingsApi.execute(memberInfo.getToken());
    }



    private void initListener() {
        imageBack.setOnClickListener(this);
        btnGovPayCountry.setOnClickListener(this);
    }

    /**
     * The adapter starts every toggle checked and then overrides each one from the saved settings
     * while binding; the grid uses three columns.
     */
    private void loadCityNames(List<CityInfo> result) {
        try {
            ToggleButtonAdapter adapter = new ToggleButtonAdapter(result, this,getActivity(),vipAutoGovPayCountry);
            recyclerView.setAdapter(adapter);
            // Taken from this exact adapter instance so that later toggle changes are visible to
            // the save handler through the shared list.
            isCheckedList = adapter.getCheckedList();
            // 設定 GridLayoutManager
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(layoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a progress dialog, then posts the request; both the completed and the error path hide
     * the dialog before showing any message.
     */
    public void UpdateMemberVehicleVipAutoGovPayCountryApi(VehicleVipRequest vehicleVipRequest){
        if(getActivity()!=null)
            ((MainActivity)getActivity()).showProgressDialog();
        MemberApi memberApi = new MemberApi(getActivity());
        memberApi.setMemberApiResponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject response) {
                if(getActivity()!=null)
                    ((MainActivity)getActivity()).hideProgressDialog();
                try{
                    if(response.getString("result").equals("1")){
                        //修改會員api成功
                        if(getActivity()!=null){
                            ((MainActivity) getActivity()).getServerMemberInfo();
                            // The member info is reloaded from the server before the completion
                            // dialog is shown.
                            UparkingConst.dialogMessage(getActivity(),"完成開通","您已完成縣市開通。","確定","","0");
                            // Popping back happens only when the screen came from the
                            // vehicle-creation flow and there is an entry to pop; otherwise
                            // ModifyUserInfoFragment replaces this screen.
                            if(getActivity().getSupportFragmentManager()!=null && getActivity().getSupportFragmentManager().getBackStackEntryCount()>0 && isCreateCarModelFragment){
                                getActivity().getSupportFragmentManager().popBackStack();
                            }else{
                                ((MainActivity) getActivity()).replaceFragment(new  ModifyUserInfoFragment());
                            }
                        }
                    }else{
                        // Both "0" and any other result value show the server's own title and
                        // description in the same kind of dialog.
                        if(response.getString("result").equals("0")){
                            UparkingConst.dialogMessage(getActivity(),response.getString("title"),response.getString("description"),"確定","","0");
                        }else{
                            UparkingConst.dialogMessage(getActivity(),response.getString("title"),response.getString("description"),"確定","","0");
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String title, String errorMsg) {
                if(getActivity()!=null)
                    ((MainActivity)getActivity()).hideProgressDialog();
                // Network or server errors show the title and message passed to the callback.
                UparkingConst.dialogMessage(getActivity(),title,errorMsg,"確定","","0");
            }
        });
        memberApi.UpdateMemberVehicleVipAutoGovPayCountry(vehicleVipRequest);
    }

    /**
     * Must run before initListener, because it assigns the views that initListener attaches to; it
     * also starts the city-list request.
     */
    public void initView(View view){
        ((MainActivity)getActivity()).hideToolBar();
        settings = ((MainActivity)getActivity()).getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // 从 Bundle 中获取参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            vehicleID = bundle.getString("vehicle_id","");
            isCreateCarModelFragment = bundle.getBoolean("isCreateCarModelFragment",false);
            Gson gson = new Gson();
            // Gson yields null here when the argument string is missing, so the adapter then keeps
            // its default all-checked flags.
            vipAutoGovPayCountry = gson.fromJson(bundle.getString("vip_auto_gov_pay_country"),Vip_auto_gov_pay_country.class);
        }
        recyclerView = view.findViewById(R.id.recycler_view);
        imageBack = view.findViewById(R.id.image_back);
        btnGovPayCountry = view.findViewById(R.id.btnGovPayCountry);
        // Loaded before the fetch because both the fetch and the save read its token.
        memberInfo = UparkingUtil.GetMemberInfo(getActivity());
        getVipAutoGovPayCountrySettings();
    }

    /**
     * The adapter writes the new state into isCheckedList before calling this, so the toast shows
     * the state after the change at that position.
     */
    @Override
    public void onCityNameClick(String cityName, int position) {
        // 當點擊了縣市
        Toast.makeText(getActivity(), (isCheckedList.get(position) ? "已選擇" : "已取消") + cityName, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.image_back:{
                // Back pops the stack when there is anything on it, and otherwise goes to the
                // booking map.
                if(getActivity().getSupportFragmentManager()!=null && getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else{
                    ((MainActivity) getActivity()).mGoToBookingMapFragment();
                }
                break;
            }
            case R.id.btnGovPayCountry:{
                // A press before the city list has loaded is ignored.
                if (isCheckedList == null) {
                    break;
                }
                VehicleVipRequest vehicleVipRequest = new VehicleVipRequest();
                vehicleVipRequest.setActivity("UPDATE MEMBER VEHICLE VIP AUTO GOV PAY COUNTRY");
                vehicleVipRequest.setToken(memberInfo.getToken());
                vehicleVipRequest.setM_ve_id(vehicleID);
                // Example: if cityInfoList item 2 has tag "m_vgvc_taipei_city" and toggle 2 is
                // off, the loop calls setM_vgvc_taipei_city(0); a tag matched by no case leaves
                // the request untouched for that city.
                for (int i=0;i<isCheckedList.size();i++){
                    int checked = isCheckedList.get(i)?1:0;
                    String tag = cityInfoList.get(i).getCityTag();
                    // Several names appear twice, with "country" and "county" spellings, and each
                    // spelling goes to its own setter.
                    switch(tag){
                        case "m_vgvc_hsinchu_city":{
                            vehicleVipRequest.setM_vgvc_hsinchu_city(checked);
                            break;
                        }
                        case "m_vgvc_kinmen_country":{
                            vehicleVipRequest.setM_vgvc_kinmen_country(checked);
                            break;
                        }
                        case "m_vgvc_chiayi_city":{
                            vehicleVipRequest.setM_vgvc_chiayi_city(checked);
                            break;
                        }
                        case "m_vgvc_taipei_city":{
                            vehicleVipRequest.setM_vgvc_taipei_city(checked);
                            break;
                        }
                        case "m_vgvc_chiayi_country":{
                            vehicleVipRequest.setM_vgvc_chiayi_country(checked);
                            break;
                        }
                        case "m_vgvc_hsinchu_country":{
                            vehicleVipRequest.setM_vgvc_hsinchu_country(checked);
                            break;
                        }
                        case "m_vgvc_taitung_country":{
                            vehicleVipRequest.setM_vgvc_taitung_country(checked);
                            break;
                        }
                        case "m_vgvc_nantou_country":{
                            vehicleVipRequest.setM_vgvc_nantou_country(checked);
                            break;
                        }
                        case "m_vgvc_yunlin_country":{
                            vehicleVipRequest.setM_vgvc_yunlin_country(checked);
                            break;
                        }
                        case "m_vgvc_changhua_country":{
                            vehicleVipRequest.setM_vgvc_changhua_country(checked);
                            break;
                        }
                        case "m_vgvc_lienchiang_country":{
                            vehicleVipRequest.setM_vgvc_lienchiang_country(checked);
                            break;
                        }
                        case "m_vgvc_tainan_city":{
                            vehicleVipRequest.setM_vgvc_tainan_city(checked);
                            break;
                        }
                        case "m_vgvc_miaoli_country":{
                            vehicleVipRequest.setM_vgvc_miaoli_country(checked);
                            break;
                        }
                        case "m_vgvc_yilan_country":{
                            vehicleVipRequest.setM_vgvc_yilan_country(checked);
                            break;
                        }
                        case "m_vgvc_keelung_city":{
                            vehicleVipRequest.setM_vgvc_keelung_city(checked);
                            break;
                        }
                        case "m_vgvc_taoyuan_city":{
                            vehicleVipRequest.setM_vgvc_taoyuan_city(checked);
                            break;
                        }
                        case "m_vgvc_taichung_city":{
                            vehicleVipRequest.setM_vgvc_taichung_city(checked);
                            break;
                        }
                        case "m_vgvc_hualien_country":{
                            vehicleVipRequest.setM_vgvc_hualien_country(checked);
                            break;
                        }
                        case "m_vgvc_penghu_country":{
                            vehicleVipRequest.setM_vgvc_penghu_country(checked);
                            break;
                        }
                        case "m_vgvc_pingtung_country":{
                            vehicleVipRequest.setM_vgvc_pingtung_country(checked);
                            break;
                        }
                        case "m_vgvc_new_taipei_city":{
                            vehicleVipRequest.setM_vgvc_new_taipei_city(checked);
                            break;
                        }
                        case "m_vgvc_chiayi_county":{
                            vehicleVipRequest.setM_vgvc_chiayi_county(checked);
                            break;
                        }
                        case "m_vgvc_miaoli_county":{
                            vehicleVipRequest.setM_vgvc_miaoli_county(checked);
                            break;
                        }
                        case "m_vgvc_nantou_county":{
                            vehicleVipRequest.setM_vgvc_nantou_county(checked);
                            break;
                        }
                        case "m_vgvc_kaohsiung_city":{
                            vehicleVipRequest.setM_vgvc_kaohsiung_city(checked);
                            break;
                        }
                        case "m_vgvc_yunlin_county":{
                            vehicleVipRequest.setM_vgvc_yunlin_county(checked);
                            break;
                        }
                    }
                }
                // Sent after the loop whether or not any tag matched.
                UpdateMemberVehicleVipAutoGovPayCountryApi(vehicleVipRequest);
            }
        }
    }

    /**
     * Inflates the layout, then binds views and starts the fetch, then attaches the click
     * listeners, in that order.
     */
    @SuppressLint("MissingInflatedId")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gov_vip_country_layout, container, false);
        initView(view);
        initListener();
        return view;
    }

    /**
     * These lifecycle overrides only call the base class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
