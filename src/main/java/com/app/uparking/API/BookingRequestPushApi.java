/*
 * Posts a caller-built JSON body to the booking-request push endpoint and hands the raw server
 * reply to the registered listener. execute parses the string, builds the POST request and queues
 * it through the hosting MainActivity. mContext must therefore be a MainActivity, or the cast
 * throws ClassCastException.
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

public class BookingRequestPushApi {
    private Context mContext;
    private ApiResponseListener listener;
    private SharedPreferences settings;

    private String TAG = "BookingRequestPushApi";

    public BookingRequestPushApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void execute(String jsondata) {
        String url = UparkingConst.DOMAIN + "main_api/BookingRequestPush.php";

        try {
            // If jsondata is not valid JSON, the JSONException is caught below, no request is sent
            // and the listener gets no callback.
            JSONObject postParams = new JSONObject(jsondata);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The try guards the listener itself: an exception thrown inside onCompleted
                    // is reported back through onError with an empty title.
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
                    // The snackbar and onError both need a listener, so without one a failure goes
                    // unreported.
                    if (listener != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            });
            ((MainActivity) mContext).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setApi_Listener (ApiResponseListener listener) {
        this.listener = listener;
    }
}
