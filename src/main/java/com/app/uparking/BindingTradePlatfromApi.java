/*
 * Sends a JSON POST that sets the member's default trade platform and passes the reply to a
 * listener. The listener must be set with setApiResponseListener before the response arrives;
 * without one, results are dropped. The context must be a MainActivity, because the request is
 * enqueued through it and errors are shown there as a snackbar.
 */
package com.app.uparking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingTradePlatfromApi {
    private Context mContext;
    private ApiResponseListener listener;
    private String TAG = BindingTradePlatfromApi.class.getSimpleName();

    public BindingTradePlatfromApi(Context context) {
        mContext = context;
        // With no listener, both success and error responses are ignored.
        listener = null;
    }

    public void execute(String token, int platformId) {
        String url = UparkingConst.DOMAIN + "main_api/UpdateMemberDefaultTradePlatfrom.php";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "UPDATE MEMBER DEFAULT TRADE PLATFORM");
            jsonBody.put("token", token);
            jsonBody.put("m_default_dpt_trade_platform", platformId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An exception thrown by the listener's own onCompleted is caught and
                        // reported to the same listener through onError with an empty code.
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
                // The snackbar is shown only when a listener is set, so an error with no listener
                // is silent.
                if (listener != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Replaces any previous listener; the one set when the reply arrives is the one called.
     */
    public void setApiResponseListener(ApiResponseListener apiResponseListener) {
        listener = apiResponseListener;
    }
}
