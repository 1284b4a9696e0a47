/*
 * Fetches vehicle-type data from two select endpoints and hands each raw JSON reply to one shared
 * listener. execute posts a token and kind_id to GetVehicleType, and execute2 posts only the token
 * to GetLastVehicleType. Both build a POST body, queue it through the hosting MainActivity and
 * handle errors the same way. Because both share the single listener field, a caller that fires
 * both cannot tell the replies apart by the callback alone.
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

public class CarModelApi {
    private Context mContext;
    private ApiResponseListener listener;

    private String TAG = "AuthorizedStoreApi";

    public CarModelApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void execute(final String token, final String kind_id) {
        String url = UparkingConst.DOMAIN + "select_api/GetVehicleType.php";

        JSONObject postparams = new JSONObject();

        // org.json's put removes the key when the value is null, so a null token or kind_id sends
        // a body without that key instead of failing.
        try {
            postparams.put("activity", "GET VEHICLE TYPE");
            postparams.put("token", token);
            postparams.put("kind_id", kind_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The try wraps the listener call, so an exception from onCompleted is passed to
                // onError with an empty title and its stack trace is printed.
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors reach the snackbar and onError only when a listener is set and mContext
                // is non-null.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    public void execute2(final String token) {
        String url = UparkingConst.DOMAIN + "select_api/GetLastVehicleType.php";

        JSONObject postparams = new JSONObject();

        // The body has the same shape as in execute but without kind_id. The reply still goes to
        // the shared listener's onCompleted.
        try {
            postparams.put("activity", "GET LAST VEHICLE TYPE");
            postparams.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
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
                    e.printStackTrace();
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
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
