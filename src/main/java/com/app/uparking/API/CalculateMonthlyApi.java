/*
 * Asks the server to compute a monthly period from a start datetime and a month count, and returns
 * the reply as a CalculateMonthly object. execute posts both values as strings and queues the
 * request through the hosting MainActivity. The success callback maps the whole JSON reply onto
 * CalculateMonthly with Gson before passing it to the listener.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.CalculateMonthly.CalculateMonthly;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_CalculateMonthly;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculateMonthlyApi {

    private Context mContext;
    private ApiResponseListener_CalculateMonthly listener;
    private SharedPreferences settings;

    private String TAG = "CalculateMonthlyApi";

    public CalculateMonthlyApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void execute(String datetime, String number_of_month) {
        String url = UparkingConst.DOMAIN + "main_api/CalculateMonthly.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("datetime", datetime);
            postparams.put("number_of_month", number_of_month);
        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext))
                e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = null;
                        CalculateMonthly result_gson = null;
                        gson = new Gson();
                        // Gson fills only the CalculateMonthly fields whose names match keys in
                        // the reply. It ignores extra keys, and fields with no matching key keep
                        // their default values.
                        result_gson = gson.fromJson(response.toString(), CalculateMonthly.class);

                        // Only the listener call is inside the try, so an exception thrown by
                        // onCompleted is turned into onError with an empty title.
                        try {
                            if (listener != null) {
                                listener.onCompleted(result_gson);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the Volley message in a snackbar and passes it to
                // onError, but only when a listener is set.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    public void setApiReponseListener(ApiResponseListener_CalculateMonthly listener) {
        this.listener = listener;
    }

}
