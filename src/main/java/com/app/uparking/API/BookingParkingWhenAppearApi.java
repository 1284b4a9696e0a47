/*
 * Requests a booking for one parking space with a single POST to the booking script, sent through
 * MainActivity's Volley queue and reported to an optional listener set with
 * setApiResponseListener.
 */
package com.app.uparking.API;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingParkingWhenAppearApi {
    private String TAG = "BookingParkingWhenAppearApi";
    private Context mContext;
    private ApiResponseListener listener;
    private View view;

    public BookingParkingWhenAppearApi(Context mContext, View view){
        this.mContext = mContext;
        this.view = view;
        listener = null;
    }

    /**
     * Unlike the lot booking in BookingParkingBeidaApi, this identifies only a parking_space_id;
     * the push offset is again the fixed "-15 min" string.
     */
    public void execute(String token, String parking_space_id, String vehicle_id, String estimate){
        String url = UparkingConst.DOMAIN + "main_api/BookingParkingWhenAppear.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "BOOKING PARKING WHEN APPEAR");
            js.put("token", token);
            js.put("push_offset", "-15 min");
            js.put("parking_space_id", parking_space_id);
            js.put("vehicle_id", vehicle_id);
            js.put("estimate", estimate);
        } catch (JSONException e1) {
            // A put failure is only logged; the request is still sent with the keys added so far.
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the snackbar still shows Volley's own message, but the
                // listener gets a fixed Chinese network-error title and a hint to check the
                // network or wifi connection instead of that message.
                if(listener != null && mContext != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * The listener must be set for the error snackbar to appear as well.
     */
    public void setApiResponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
