/*
 * Tells the server to stop reminders for one booking by posting its id with m_bkl_sendpush set to
 * "0", and passes the raw reply to a listener. The request runs on a Volley queue that this class
 * builds itself, with retries and caching set here, so it does not need MainActivity and shows no
 * snackbar. Exceptions from the listener in the reply path and network failures both reach onError
 * with an empty first argument.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class GovBookingNoRemindApi {
    private String TAG = "GovBookingNoRemindApi";
    private Context mContext;
    /**
     * Not set by the constructor, so it is null until setApiReponseListener runs, and replies
     * arriving before then are dropped.
     */
    private ApiResponseListener listener;
    /**
     * Static, so the queue outlives any single instance and stays in use after the context that
     * first built it is gone.
     */
    private static RequestQueue requestQueue;

    public GovBookingNoRemindApi(Context context) {
        mContext = context;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Three attempts in all: Volley adds timeout times the multiplier of 1 after each failure,
        // so the waits are 30 s, then 60 s, then 120 s before onErrorResponse runs.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1f));
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * Builds and queues the no-remind request, sending bookings_id as m_bkl_id and the value "0"
     * as m_bkl_sendpush.
     */
    public void autoSignUpExecute(String token, String bookings_id) {
        String Url = UparkingConst.DOMAIN + "main_api/GovBookingNoRemind.php";
        JSONObject object = new JSONObject();
        try {
            object.put("activity", "GOV BOOKING NO REMIND");
            object.put("token", token);
            object.put("m_bkl_id", bookings_id);
            object.put("m_bkl_sendpush", "0");
        } catch (JSONException e) {
            if(UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener!=null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener!=null) {
                    listener.onError("", error.getMessage());
                }
            }
        });

        addToRequestQueue(jsonObjReq);
    }

    /**
     * The queue is built on first use and shared by every instance, so creating this class per
     * call adds no queue.
     */
    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            // The application context is used because the static queue lives as long as the
            // process, and holding an activity there would keep that activity alive after it
            // closes.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return requestQueue;
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
