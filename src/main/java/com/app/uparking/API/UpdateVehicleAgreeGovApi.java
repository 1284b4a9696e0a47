/*
 * Posts a vehicle's government-agreement value to the UpdateVehicleAgreeGov endpoint and reports
 * the reply to a listener. The caller sets the listener with setApiReponseListener and then calls
 * execute. The request runs asynchronously through the MainActivity request queue.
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

public class UpdateVehicleAgreeGovApi {
    private String TAG = "UpdateVehicleAgreeGovApi";

    private Context mContext;
    private ApiResponseListener listener;

    public UpdateVehicleAgreeGovApi(Context context) {
        mContext = context;
    }

    /**
     * The caller's vehicle_id and agreed_gov are renamed in the body to m_ve_id and
     * m_ve_agreed_gov, and the value is sent as the string given, with no check on its contents.
     */
    public void execute(String token, String vehicle_id, String agreed_gov) {
        String uri = UparkingConst.DOMAIN + "main_api/UpdateVehicleAgreeGov.php";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE VEHICLE AGREED GOV");
            jsonObject.put("token", token);
            jsonObject.put("m_ve_id", vehicle_id);
            jsonObject.put("m_ve_agreed_gov", agreed_gov);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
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
                    // The stack trace is printed only when UparkingConst.DEBUG reports debug mode
                    // for this context, while the listener is told of the failure in every case.
                    if (UparkingConst.DEBUG(mContext)) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error reporting needs both a listener and a context, so if either is null the
                // failure is dropped without a snackbar.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Callbacks read this field when they fire, so it may be set after execute as long as that is
     * before the reply arrives.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

}
