/*
 * Books a space in a parking lot with one POST to the booking script, sent through the hosting
 * MainActivity's Volley queue and reported to an optional listener set with
 * setApiResponseListener.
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

public class BookingParkingBeidaApi {
    private String TAG = "BookingParkingBeidaApi";
    private Context mContext;
    private ApiResponseListener listener;

    public BookingParkingBeidaApi(Context mContext){
        this.mContext = mContext;
        listener = null;
    }

    /**
     * All ids, the estimate and in_or_out go out as strings exactly as given; push_offset is
     * always the fixed "-15 min" string.
     */
    public void execute(String token, String parking_lot_id, String vehicle_id, String estimate, String in_or_out, String parking_space_id){
        String url = UparkingConst.DOMAIN + "main_api/BookingParkingBeida.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "BOOKING PARKING BEIDA");
            js.put("token", token);
            js.put("push_offset", "-15 min");
            js.put("parking_lot_id", parking_lot_id);
            js.put("vehicle_id", vehicle_id);
            js.put("estimate", estimate);
            js.put("in_or_out", in_or_out);
            js.put("parking_space_id", parking_space_id);
        } catch (JSONException e1) {
            // A put failure is only logged; the request is still sent with the keys added so far.
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An exception from onCompleted becomes an onError call with an empty code.
                    if(listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mContext must be non-null when execute runs, because the queuing step below
                // casts it without this check.
                if(listener != null && mContext != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    public void setApiResponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
