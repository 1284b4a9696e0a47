/*
 * Sends a file's new description to the server's UpdateFile endpoint as a JSON POST and passes the
 * outcome to a listener. The caller builds the object with a context that must be a MainActivity,
 * registers a listener with setApiReponseListener and then calls execute. The request goes through
 * the activity's shared request queue, so results arrive later through the listener's onCompleted
 * or onError rather than as a return value.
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

public class UpdateFileApi {
    private String TAG = "UpdateFileApi";

    /**
     * Kept for the life of the object and cast to MainActivity both for queueing and for error
     * snackbars, so any other Context type throws ClassCastException in execute.
     */
    private Context mContext;
    private ApiResponseListener listener;

    public UpdateFileApi(Context context) {
        mContext = context;
    }

    public void execute(String fl_description, String token, String fl_id) {
        String uri = UparkingConst.DOMAIN + "main_api/UpdateFile.php";
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were put before the failure.
        try {
            jsonObject.put("activity", "UPDATE FILE");
            jsonObject.put("token", token);
            jsonObject.put("fl_id", fl_id);
            jsonObject.put("fl_description", fl_description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The try guards the listener itself: if onCompleted throws, the same listener
                // gets onError with the exception message and an empty first argument.
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                    if (UparkingConst.DEBUG(mContext)) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both a listener and a context are required, so with no listener set no snackbar
                // is shown either and the failure goes unreported.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * The callbacks read this field when they run, so a listener set after execute but before the
     * reply arrives is still used.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

}
