/*
 * Requests the deposit free point log for the token's member from a select_api script and hands
 * the JSON reply to one optional ApiResponseListener. execute posts the activity and token with
 * Volley through the MainActivity's request queue. Success goes to onCompleted, and a Volley error
 * shows a snackbar and calls onError.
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

public class FreePointApi {
    private String TAG = "FreePointApi";

    private Context mContext;
    private ApiResponseListener listener;

    public FreePointApi(Context context){
        mContext = context;
        listener = null;
    }

    public void execute(String token){
        String url = UparkingConst.DOMAIN + "select_api/GetDepositFreePointLog.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "GET DEPOSIT FREE POINT LOG");
            jsonBody.put("token", token);

        } catch (JSONException e) {
            // Stack traces print only when UparkingConst.DEBUG(mContext) returns true, here and in
            // the response handler.
            if (UparkingConst.DEBUG(mContext)){
                e.printStackTrace();
            }
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An exception thrown by the listener's onCompleted is caught here and
                        // does not reach onError.
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (UparkingConst.DEBUG(mContext)){
                                e.printStackTrace();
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
     * Replaces the listener; with none set, both replies and errors go unreported.
     */
    public void setApiReponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
