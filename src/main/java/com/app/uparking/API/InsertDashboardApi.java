/*
 * Records one dashboard entry on the server and queues the request through the hosting
 * MainActivity. It posts a fixed-shape JSON body in which the token and a GPS address are the only
 * values the caller supplies. The reply or error goes to the single listener set through
 * setApiReponseListener.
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

public class InsertDashboardApi {
    private String TAG="InsertDashboardApi";
    private Context mContext;
    private ApiResponseListener api_listener;
    public InsertDashboardApi(Context _context) {
        this.mContext = _context;
        this.api_listener = null;
    }

    /**
     * Sends a record of type 76 with "android" in para1 and the address in para2. Every other id,
     * description and parameter field is sent as an empty string, so the body always carries the
     * full key set.
     */
    public void execute(String m_token, String gps_addr) {
        String url = UparkingConst.DOMAIN + "main_api/InsertDashboard.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "INSERT DASHBOARD");
            postData.put("token", m_token);
            postData.put("dbpg_type", 76);
            postData.put("m_plots_id", "");
            postData.put("m_pk_id", "");
            postData.put("m_bk_id", "");
            postData.put("m_dpt_id", "");
            postData.put("m_ve_id", "");
            postData.put("dbpg_desc", "");
            postData.put("para1", "android");
            postData.put("para2", gps_addr);
            postData.put("para3", "");
            postData.put("para4", "");
            postData.put("para5", "");
        } catch (JSONException e) {

            // The request is still sent after a JSONException, holding whatever keys were put
            // before it.
            if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(api_listener != null)
                        api_listener.onCompleted(response);

                }
                catch (Exception e)
                {
                    // Listener exceptions are only printed when DEBUG allows, and no onError is
                    // sent for them.
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(api_listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    api_listener.onError("", error.getMessage());
                }
            }
        });

        // With no context the request is not sent, and a set listener gets onError with two empty
        // strings so the caller still hears back.
        if(mContext != null) ((MainActivity) mContext).addToRequestQueue(jsonRequest);
        else if(api_listener != null) {
            api_listener.onError("", "");
        }
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.api_listener = listener;
    }
}
