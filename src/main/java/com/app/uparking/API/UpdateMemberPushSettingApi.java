/*
 * Reads and writes a member's push-notification preferences on the server. execute posts an update
 * to UpdateMemberPushSetting, and execute_2 posts a query to GetMemberPushSetting. Both share the
 * one listener field set by setApi_Listener, so when a single instance makes both calls, both
 * replies go to the same listener and the caller must tell them apart by their content. Each
 * request is queued through the MainActivity held as the context, and results come back only
 * through the listener.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemberPushSettingApi {
    private String TAG = "UpdateMemberPushSettingApi";

    private Context mContext;
    private ApiResponseListener listener;
    private SharedPreferences settings;

    public UpdateMemberPushSettingApi(Context context) {
        mContext = context;
        // Starts with no listener, and every callback checks for null, so an instance with none
        // set still sends its request but drops the reply.
        listener = null;
    }

    /**
     * Only three flags come from the caller, and they are sent to the server as integers.
     */
    public void execute(String token, String member_id, int is_booked_success, int is_bind_card_remind, int is_entrance_by_member) {

        String uri = UparkingConst.DOMAIN + "main_api/UpdateMemberPushSetting.php";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE MEMBER PUSH SETTING");
            jsonObject.put("token", token);
            jsonObject.put("member_id", member_id);

            jsonObject.put("is_booked_success", is_booked_success);

            // Every flag from here down to the donation flag is sent as a fixed 1, so each call
            // turns those notifications on whatever their current server value. Only
            // is_booked_success, is_entrance_by_member and is_bind_card_remind reflect the caller.
            jsonObject.put("is_paid_success", 1);

            jsonObject.put("is_booking_success", 1);

            jsonObject.put("is_rec_point_success", 1);

            jsonObject.put("is_not_departure", 1);

            jsonObject.put("is_quick_charge_start", 1);

            jsonObject.put("is_quick_charge_end", 1);

            jsonObject.put("is_nearby_store", 1);

            jsonObject.put("is_add_parking_space_success", 1);

            jsonObject.put("is_self_service_billing_start", 1);

            jsonObject.put("is_self_service_billing_discount", 1);

            jsonObject.put("is_self_service_billing_settle_accounts", 1);

            jsonObject.put("is_self_service_billing_donation", 1);


            jsonObject.put("is_entrance_by_member", is_entrance_by_member);

            jsonObject.put("is_bind_card_remind", is_bind_card_remind);

        } catch (JSONException e) {}
        // The empty catch above means a JSONException leaves the body with only the keys put so
        // far, and the request is sent anyway.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the listener is checked before the snackbar cast, so a null or
                // non-MainActivity context fails here on an error reply.
                if (listener != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Fetches the stored settings and passes the response object through untouched, leaving all
     * parsing of the flags to the listener.
     */
    public void execute_2(String token, String member_id) {

        String uri = UparkingConst.DOMAIN + "select_api/GetMemberPushSetting.php";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "GET MEMBER PUSH SETTING");
            jsonObject.put("token", token);
            jsonObject.put("member_id", member_id);

        } catch (JSONException e) {}
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Shared by execute and execute_2, and read when callbacks fire, so setting a new listener
     * redirects replies of requests still in flight.
     */
    public void setApi_Listener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
