/*
 * Posts a donation tied to a booking log id to the pay_api Donation script and returns the
 * server's reply through one optional ApiResponseListener. execute puts the token, m_bkl_id,
 * donation type and price into a JSON body, sends it as a Volley POST through the MainActivity's
 * request queue, and routes success to onCompleted and Volley errors to a snackbar plus onError.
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

public class DonationApi {
    private String TAG = "DonationApi";

    private Context mContext;
    private ApiResponseListener listener;


    public DonationApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * price and donationType are sent as strings exactly as passed; no number parsing or range
     * check happens here.
     */
    public void execute(String token, String m_bkl_id, String donationType, String price) {
        String url = UparkingConst.DOMAIN + "pay_api/Donation.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "DONATION");
            jsonBody.put("token", token);
            jsonBody.put("m_bkl_id", m_bkl_id);
            jsonBody.put("donation_type", donationType);
            jsonBody.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queue call after this request casts mContext to MainActivity, so the context passed
        // to the constructor must be one.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An exception from the listener's onCompleted is caught and handed to
                        // onError on the same listener.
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
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Replaces the single listener used for both replies and errors; it can be set after execute
     * as long as the reply has not yet arrived.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
