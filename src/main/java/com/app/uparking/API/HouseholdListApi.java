/*
 * Writes and reads a community-only setting for a parking space through two POST requests queued
 * on the hosting MainActivity's Volley queue. execute sends a whole Households_settings object
 * serialised by Gson. execute2 fetches the setting by plot id and parking-space id. There are two
 * listener fields, but setApiReponseListener always assigns the same listener to both, so one
 * listener receives the replies of both calls.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.Households_settings;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseholdListApi {
    private String TAG = "HouseholdListApi";
    /**
     * Must be a non-null MainActivity, because both methods cast it to queue their request without
     * a null check.
     */
    private Context mContext;
    private ApiResponseListener mSetOnlySameCommunity_listener;
    private ApiResponseListener mGetOnlySameCommunity_listener;
    public HouseholdListApi(Context _context) {
        this.mContext = _context;
        this.mSetOnlySameCommunity_listener = null;
        this.mGetOnlySameCommunity_listener = null;
    }
    /**
     * Serialises the settings bean with Gson and parses the string back as a JSONObject, so the
     * field names of Households_settings become the keys the server sees.
     */
    public void execute(Households_settings data) {
        String url = UparkingConst.DOMAIN + "main_api/SetOnlySameCommunity.php";

        Gson gson = new Gson();
        String jsonString = gson.toJson(data);
        JSONObject params;
        try {
            params = new JSONObject(jsonString);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(mSetOnlySameCommunity_listener != null)
                            mSetOnlySameCommunity_listener.onCompleted(response);
                    }
                    catch (Exception e)
                    {
                        // An exception from the listener is only printed, when UparkingConst.DEBUG
                        // allows it. No onError follows, unlike execute2.
                        if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(mSetOnlySameCommunity_listener  != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        mSetOnlySameCommunity_listener.onError("", error.getMessage());
                    }
                }
            });

            // Adding request to request queue
            ((MainActivity) mContext).addToRequestQueue(jsonRequest);
        } catch (JSONException e) {
            // A parse failure skips building and queueing the request entirely, and no listener
            // callback fires.
            e.printStackTrace();
        }



    }
    /**
     * Unlike execute, a JSONException while filling the body does not stop the request. It is sent
     * with the fields put so far.
     */
    public void execute2(String m_token, String m_plots_id, String m_pk_id) {
        String url = UparkingConst.DOMAIN + "select_api/GetOnlySameCommunity.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "GET ONLY SAME COMMUNITY");
            postData.put("token", m_token);
            postData.put("m_plots_id", m_plots_id);
            postData.put("m_pk_id", m_pk_id);

        } catch (JSONException e) {
            if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(mGetOnlySameCommunity_listener != null)
                        mGetOnlySameCommunity_listener.onCompleted(response);
                }
                catch (Exception e)
                {
                    // Here the listener's exception is printed when DEBUG allows and is also
                    // passed on to onError.
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                    if(mGetOnlySameCommunity_listener != null)
                        mGetOnlySameCommunity_listener.onError("", e.getMessage());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are reported through mSetOnlySameCommunity_listener.
                // setApiReponseListener fills both fields with the same object, so this reaches
                // the listener that was set.
                if(mSetOnlySameCommunity_listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    mSetOnlySameCommunity_listener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Sets both fields at once, so the two calls cannot be routed to different listeners.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.mSetOnlySameCommunity_listener = listener;
        this.mGetOnlySameCommunity_listener = listener;
    }
}
