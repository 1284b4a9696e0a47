/*
 * Android Auto screen that lets the driver pick one of the member's vehicles, fetched by a POST
 * request that the constructor starts. Until the reply arrives, the screen shows a loading list.
 * Each response callback sets either vehicleList or message and then calls invalidate(), so the
 * host calls onGetTemplate again and draws the new state. Tapping a row saves that vehicle,
 * encrypted, in the "LOGIN" preferences, pops this screen and leaves a parking details screen for
 * the stored plots_data on top.
 */
package com.app.uparking.AndroidAuto.ScreenManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.AndroidAuto.SpecialParkingDetailsScreen;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberVehicleList.MemberVehicleListItem;
import com.app.uparking.DAO.MemberVehicleList.Vehicle_data;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Plots_data;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 尚未設定車輛：列出會員的車輛供選擇，選定後存為目前車輛（KEY_VES_DATA_）並前往停車場資訊。
 * 會員沒有車輛時，請駕駛在手機上新增。
 */
public class VehicleScreen extends Screen {
    /**
     * Passed to SpecialParkingDetailsScreen when a vehicle is chosen; this class never reads or
     * changes it.
     */
    private Plots_data plots_data;
    private MemberInfo memberInfo;
    /**
     * The "LOGIN" preferences file, where the chosen vehicle is written under a key that includes
     * the member id.
     */
    private SharedPreferences settings;
    /**
     * Stays null until a response with result "1" and a non-empty data array arrives; while null
     * and message is also null, the template shows loading.
     */
    private MemberVehicleListItem vehicleList = null;
    /**
     * When set, replaces the list with a message template; each failure branch sets it, and so
     * does the no-vehicles branch.
     */
    private String message = null;

    /**
     * The request starts here, so the memberInfo lookup must come before it: the request body
     * reads the token and member id from memberInfo.
     */
    public VehicleScreen(@NonNull CarContext carContext, String m_plots_id, String m_plots_type, Plots_data plots_data) {
        super(carContext);
        this.plots_data = plots_data;
        settings = carContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        memberInfo = UparkingUtil.GetMemberInfo(carContext);
        getVehicleList();
    }

    /**
     * Factory that only forwards to the constructor, so creating the screen also starts the
     * network request.
     */
    @NonNull
    public static VehicleScreen create(@NonNull CarContext carContext, String m_plots_id, String m_plots_type, Plots_data plots_data) {
        return new VehicleScreen(carContext, m_plots_id, m_plots_type, plots_data);
    }

    //取得會員車輛列表
    private void getVehicleList() {
        String URL = UparkingConst.DOMAIN + "select_api/GetMemberVehicle.php";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "GET MEMBER VEHICLE");
            jsonBody.put("token", memberInfo.getToken());
            jsonBody.put("member_id", memberInfo.getMember_id());
            jsonBody.put("m_ve_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds a new queue on every call. Each listener stops that queue after its single
        // request completes, so no queue is left running.
        final RequestQueue queue = Volley.newRequestQueue(getCarContext());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        queue.stop();
                        try {
                            // Example: {"result":"1","data":[...one item...]} is mapped by Gson
                            // into vehicleList. {"result":"1","data":[]} goes to the next branch
                            // and shows the add-a-vehicle message. A reply without "data" throws
                            // here and ends in the network-error message.
                            if (jsonObject.getString("result").equals("1") && jsonObject.getJSONArray("data").length() > 0) {
                                vehicleList = new Gson().fromJson(jsonObject.toString(), MemberVehicleListItem.class);
                            } else if (jsonObject.getString("result").equals("1") || jsonObject.getString("result").equals("2")) {
                                message = "尚未新增車輛，請先在手機上新增車輛";
                            } else {
                                // Any other result code shows the server's own title and
                                // description, joined without a separator.
                                message = jsonObject.getString("title") + jsonObject.getString("description");
                            }
                        } catch (JSONException e) {
                            message = "網路異常";
                        }
                        // Needed because onGetTemplate reads these fields only when the host asks
                        // for a template again.
                        invalidate();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        message = "網路異常，請確認網路連線或wifi連線是否正常。";
                        invalidate();
                    }
                });
        // Turns off response caching, so each screen fetches a fresh vehicle list.
        req.setShouldCache(false);
        queue.add(req);
    }

    //選定車輛：存為目前車輛，再前往停車場資訊
    private void onClickVehicle(Vehicle_data vehicle_data) {
        // The vehicle is stored as Gson JSON passed through EncryptAES. commit() writes
        // synchronously, so the value is saved before the next screen is built.
        settings.edit().putString("KEY_VES_DATA_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(getCarContext(), new Gson().toJson(vehicle_data))).commit();
        CarToast.makeText(getCarContext(), "已選擇車輛 : " + vehicle_data.getM_ve_plate_no(), CarToast.LENGTH_LONG).show();
        ScreenManager screenManager = getScreenManager();
        // Removes this screen first, so the check below sees the screen that was underneath it.
        screenManager.pop();
        // If the screen below is already a parking details screen, it is reused. Otherwise a new
        // one is pushed, so a details screen always ends up on top.
        if (!(screenManager.getTop() instanceof SpecialParkingDetailsScreen)) {
            screenManager.push(new SpecialParkingDetailsScreen(getCarContext(), plots_data));
        }
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        // Checked before the list, so a message takes priority even if vehicleList happens to be
        // set too.
        if (message != null) {
            return new MessageTemplate.Builder(message).setTitle("選擇車輛").setHeaderAction(Action.BACK).build();
        }
        ListTemplate.Builder builder = new ListTemplate.Builder().setTitle("選擇車輛").setHeaderAction(Action.BACK);
        // A null list with no message means the request is still pending, so only a loading
        // indicator is shown.
        if (vehicleList == null) {
            return builder.setLoading(true).build();
        }
        ItemList.Builder itemListBuilder = new ItemList.Builder();
        for (int i = 0; i < vehicleList.getData().length; i++) {
            // Declared final so the anonymous click listener can capture this row's vehicle. Each
            // row passes its own vehicle_data to onClickVehicle.
            final Vehicle_data vehicle_data = vehicleList.getData()[i].getVehicle_data();
            itemListBuilder.addItem(new Row.Builder().setTitle(vehicle_data.getM_ve_plate_no()).setBrowsable(true)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick() {
                            onClickVehicle(vehicle_data);
                        }
                    }).build());
        }
        return builder.setSingleList(itemListBuilder.build()).build();
    }
}
