/*
 * Sends one client log entry per constructed instance. The constructor builds a JSON body from the
 * given title, subtitle and message, adds fixed device and version fields, and queues a POST at
 * once. Both reply callbacks are empty, so neither success nor failure reaches the caller, and
 * nothing has to be called after construction.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.App;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client log: each instance posts one entry (what happened, where, details) as soon as it is made, through the
 * app-wide queue, so any Context works. The reply is not read.
 */
public class Activity_logApi {
    private String TAG = "Activity_logApi";

    public Activity_logApi(Context context, String title, String subtitle, String message) {
        String url = UparkingConst.DOMAIN + "main_api/InsertActivityLog.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "INSERT ACTIVITY LOG");
            postData.put("device", "android");
            postData.put("space4car_version", UparkingConst.versionName);
            postData.put("title", title);
            postData.put("subtitle", subtitle);
            postData.put("message", message);
        } catch (JSONException e) {
            // A failed put is printed only in debug builds, and the request is still sent with
            // whatever fields were added before the failure.
            if (UparkingConst.DEBUG(context)) e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        App.getInstance().addToRequestQueue(jsonRequest);
    }
}
