/*
 * Sends a booking-request confirmation to the server and reports the outcome to one registered
 * listener. pushPkscpaceReqest builds a JSON POST body from a token and the request's m_br_id,
 * then passes it to addToRequestQueue, which sets timeout and retry rules before adding it to a
 * queue that every instance shares. Volley later calls one of the two anonymous callbacks. Each
 * callback reads the listener field at that moment, so the listener must be set before the reply
 * arrives or the outcome is dropped without notice.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_BookingRequestConfirm;
import com.app.uparking.CustomUI.ToastCompat;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.RequestParkingSpace;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingRequestConfirmApi {
    private Context mContext;
    /**
     * Static, so one queue serves all instances. getRequestQueue builds it on the application
     * context rather than on mContext.
     */
    private static RequestQueue requestQueue;
    private SharedPreferences settings;
    private ApiResponseListener_BookingRequestConfirm listener;

    private String TAG = "BookingRequestConfirm";

    public BookingRequestConfirmApi(Context mContext) {
        this.mContext = mContext;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Each attempt starts with a 30000 ms timeout and up to 2 retries follow. With the default
        // backoff multiplier of 1, Volley adds the current timeout to itself per retry, so the
        // attempts wait 30 s, 60 s and 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Keeps the response out of Volley's cache, so each call goes to the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * The queue is created lazily on first use and shared by all instances of this class.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        return requestQueue;
    }

    public void pushPkscpaceReqest(final RequestParkingSpace model, final String token) {
        String url = UparkingConst.DOMAIN + "main_api/BookingRequestConfirm.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("activity", "BOOKING REQUEST CONFIRM");
            postparams.put("token", token);
            postparams.put("m_br_id", model.getM_br_id());
        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext))
                e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A result of exactly "1" gives a fixed success title and message. Any
                            // other value passes the server's own title and description through. A
                            // missing result, title or description key throws JSONException, which
                            // ends in onError with an empty title.
                            if (response.getString("result").equals("1")) {
                                if (listener != null) {
                                    listener.onCompleted("發送成功", "已順利通知對方付款");
                                }
                            } else {
                                if (listener != null) {
                                    listener.onCompleted(response.getString("title"), response.getString("description"));
                                }
                            }
                        } catch (JSONException e) {
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the toast and onError sit behind this check, so with no listener set a
                // network failure shows nothing at all.
                if (listener != null && mContext != null) {
                    ToastCompat.makeText(mContext, R.string.connectionStatus, Toast.LENGTH_LONG).show();
                    listener.onError(TAG, error.getMessage());
                }
            }
        });
        addToRequestQueue(request);
    }

    public void setApiReponseListener(ApiResponseListener_BookingRequestConfirm listener) {
        this.listener = listener;
    }
}
