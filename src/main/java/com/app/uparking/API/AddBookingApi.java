/*
 * Posts one add-booking request built from the caller's fields and passes the server's JSON reply
 * to an optional listener. addBookingExecute fills the body, and post queues it on the context's
 * request queue, so the context must be a MainActivity. The listener is read only when the reply
 * or error arrives, so it has to be set before then, normally before addBookingExecute.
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

/**
 * Books a parking space. action "1" only estimates the price (points, free_points,
 * m_bkl_total_time, parking_space); "0" creates the booking and answers Booking_ID[0].id.
 */
public class AddBookingApi {
    private String TAG = "AddBookingApi";
    private Context mContext;
    /**
     * Null until setApiResponseListener is called; while it is null, replies and errors are
     * dropped.
     */
    private ApiResponseListener listener;

    public AddBookingApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * Every argument is sent unchanged as a string field and none is checked here, so the caller
     * must get the date and time formats right. A null argument makes org.json drop that key from
     * the body.
     */
    public void addBookingExecute(String token, String m_pks_id, String m_ve_id, String m_book_type, String m_est_arrive_time,
                                  String start_date, String end_date, String start_time, String end_time, String m_bkl_desc,
                                  String action, String only_same_community, String share_cellphone) {
        String url = UparkingConst.DOMAIN + "main_api/AddBooking.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "ADD BOOKING");
            jsonObject.put("token", token);
            jsonObject.put("m_pks_id", m_pks_id);
            jsonObject.put("m_ve_id", m_ve_id);
            jsonObject.put("m_book_type", m_book_type);
            jsonObject.put("m_est_arrive_time", m_est_arrive_time);
            jsonObject.put("start_date", start_date);
            jsonObject.put("end_date", end_date);
            jsonObject.put("start_time", start_time);
            jsonObject.put("end_time", end_time);
            jsonObject.put("m_bkl_desc", m_bkl_desc);
            jsonObject.put("action", action);
            jsonObject.put("only_same_community", only_same_community);
            jsonObject.put("share_cellphone", share_cellphone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

    /**
     * An exception thrown inside the listener's onCompleted is caught and passed to onError with
     * an empty title and its message, so a failure in the caller's handler arrives as an error.
     */
    private void post(String url, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null)
                                listener.onCompleted(response);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reach the listener only when both the listener and the
                // context are set; the context is cast to MainActivity to show a snackbar first.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        // With a null context nothing is queued, so neither callback ever runs.
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(request);
    }
}
