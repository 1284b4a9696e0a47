/*
 * Sends two time updates for an existing booking m_bkl_id: one moves its start time, the other
 * posts start and end times to the underpaid-booking script. Both fill a
 * BookingParkingForUnderPaidRequestKey, serialize it with Gson, reparse it into a JSONObject and
 * post it through MainActivity's Volley queue, and the outcome goes to one listener set with
 * setApiResponseListener. Building and queuing share one try block, so a JSONException means no
 * request is sent and no callback runs.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.BookingParkingForUnderPaidRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingParkingForUnderPaidApi {

    private String TAG = "DeleteApi";
    private Context mContext;
    /**
     * Left at Java's default null by the constructor; until it is set, callbacks are dropped.
     */
    private ApiResponseListener listener;

    /**
     * A null context is tolerated here: requests are then built but not queued, and no callback
     * ever runs.
     */
    public BookingParkingForUnderPaidApi(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Sends only the new start time; end_datetime is never set, so with Gson's default settings it
     * stays out of the body if that field is left null.
     */
    public void execut_UpdateBookingStartDatetime(String m_bkl_id, String token, String start_datetime){
        //APi路徑
        String url = UparkingConst.DOMAIN + "main_api/UpdateBookingStartDatetime.php";
        try {
            BookingParkingForUnderPaidRequestKey deleteRecentSearchRequestKey = new BookingParkingForUnderPaidRequestKey();
            deleteRecentSearchRequestKey.setActivity("UPDATE BOOKING START DATETIME");
            deleteRecentSearchRequestKey.setToken(token);
            deleteRecentSearchRequestKey.setM_bkl_id(m_bkl_id);
            deleteRecentSearchRequestKey.setStart_datetime(start_datetime);
            // Gson turns the key object into a JSON string, reparsed below because
            // JsonObjectRequest takes a JSONObject body.
            String requestKeyJsonString = new Gson().toJson(deleteRecentSearchRequestKey);

            JSONObject js = new JSONObject(requestKeyJsonString);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // An exception from onCompleted becomes an onError call with an empty
                        // code; nothing is logged here.
                        if(listener != null) listener.onCompleted(response);
                    }catch (Exception e){
                        if(listener != null) listener.onError("", e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both the listener and the context must be present; otherwise a network error
                    // is dropped without a snackbar.
                    if(listener != null && mContext != null) {
                        ((MainActivity)mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            });
            // Without a context the request is not queued and the listener never hears back.
            if(mContext != null) ((MainActivity)mContext).addToRequestQueue(request);
        }catch (JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * Same flow as the start-time update, but with both start and end times, posted to the
     * underpaid-booking script.
     */
    public void execute(String m_bkl_id, String token, String start_datetime, String end_datetime){
        //APi路徑
        String url = UparkingConst.DOMAIN + "main_api/BookingParkingForUnderPaid.php";
        try {
            BookingParkingForUnderPaidRequestKey deleteRecentSearchRequestKey = new BookingParkingForUnderPaidRequestKey();
            deleteRecentSearchRequestKey.setActivity("BOOKING PARKING FOR UNDERPAID");
            deleteRecentSearchRequestKey.setToken(token);
            deleteRecentSearchRequestKey.setM_bkl_id(m_bkl_id);
            deleteRecentSearchRequestKey.setStart_datetime(start_datetime);
            deleteRecentSearchRequestKey.setEnd_datetime(end_datetime);
            String requestKeyJsonString = new Gson().toJson(deleteRecentSearchRequestKey);

            JSONObject js = new JSONObject(requestKeyJsonString);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(listener != null) listener.onCompleted(response);
                    }catch (Exception e){
                        if(listener != null) listener.onError("", e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(listener != null && mContext != null) {
                        ((MainActivity)mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            });
            if(mContext != null) ((MainActivity)mContext).addToRequestQueue(request);
        }catch (JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * Replaces the listener used by both methods of this instance.
     */
    public void setApiResponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
