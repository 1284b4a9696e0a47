/*
 * Sends a vehicle record to the UploadVehicleInfo endpoint. It is either a short update keyed by
 * an existing vehicle id, or a full description with size, power type, colour, allowed kinds of
 * parking and optional special-permit data. execute builds one JSON body whose shape depends on
 * how_many and is_special, posts it through the MainActivity queue, and passes the raw reply or
 * error to the listener set by setApiResponseListener. With no context it skips the network and
 * reports a fixed error instead.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVehicleInfoApi {
    private String TAG = "PromotionApi";

    private Context mContext;
    private ApiResponseListener listener;
    public UploadVehicleInfoApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * Most values pass through as strings without checks, and only m_ve_power_type is changed
     * before sending.
     */
    public void execute(String m_ve_special_plate_no, int m_ve_power_type, String vehicle_plate_number, String token, String color_description, String length, String width, String height, String weight, String m_ve_special_limit_datetime, String m_ve_special_number, String m_ve_special_issuing_unit, String new_vehicle_plate_number, String can_planepk, String can_machinepk, String can_undergoundpk, String can_threedpk, String can_privatepk, String can_publicpk, String can_streetpk, String ves_id, String m_ve_special_level, String m_ve_special_address, boolean is_special, int how_many) {

        String uri = UparkingConst.DOMAIN + "main_api/UploadVehicleInfo.php";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("activity", "UPLOAD VEHICLE INFO");
            jsonObject.put("token", token);
            jsonObject.put("new_vehicle_plate_number", new_vehicle_plate_number);

            // When how_many is 1, only the token, the new plate number and ves_id (sent as
            // m_ve_id) go out, and every size, parking and permit argument is ignored. Any other
            // value sends the full record.
            if (how_many == 1) {
                jsonObject.put("m_ve_id", ves_id);

            } else {
                jsonObject.put("length", length);
                jsonObject.put("width", width);
                jsonObject.put("height", height);
                jsonObject.put("weight", weight);
                // Colour is always sent as "0", so only color_description carries the caller's
                // colour.
                jsonObject.put("color","0");
                jsonObject.put("m_ve_special_plate_no", m_ve_special_plate_no);
                // The power type is sent one higher than given: a caller value of 0 goes out as 1,
                // and 2 goes out as 3.
                jsonObject.put("m_ve_power_type", m_ve_power_type + 1);
                jsonObject.put("color_description", color_description);
                jsonObject.put("can_planepk", can_planepk);
                jsonObject.put("can_machinepk", can_machinepk);
                jsonObject.put("can_undergoundpk", can_undergoundpk);
                jsonObject.put("can_threedpk", can_threedpk);
                jsonObject.put("can_privatepk", can_privatepk);
                jsonObject.put("can_publicpk", can_publicpk);
                jsonObject.put("can_streetpk", can_streetpk);
                // In the full record the same ves_id goes out under its own key rather than as
                // m_ve_id.
                jsonObject.put("ves_id", ves_id);
                jsonObject.put("m_ve_special_level", m_ve_special_level);
                jsonObject.put("vehicle_plate_number", vehicle_plate_number);
                // The four permit fields are added only for special vehicles, and otherwise the
                // keys are absent rather than empty. The special plate number and level are sent
                // in both cases.
                if (is_special) {
                    jsonObject.put("m_ve_special_address", m_ve_special_address);
                    jsonObject.put("m_ve_special_limit_datetime", m_ve_special_limit_datetime);
                    jsonObject.put("m_ve_special_issuing_unit", m_ve_special_issuing_unit);
                    jsonObject.put("m_ve_special_number", m_ve_special_number);
                }

                // Auto-pay of government parking fees is sent as "0" in every full record.
                jsonObject.put("m_ve_is_auto_pay_gov_parking_fee", "0");
                // JSONObject.put replaces the value already stored under this key, so the body
                // holds new_vehicle_plate_number once.
                jsonObject.put("new_vehicle_plate_number", new_vehicle_plate_number);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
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
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        // Without a context the request is never queued, and the listener, if set, gets a fixed
        // Chinese-language error title and message in place of a server reply.
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(request);
        } else {
            if (listener != null) {
                listener.onError("更新異常", "車輛更新異常, 請重新操作");
            }
        }
    }

    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
