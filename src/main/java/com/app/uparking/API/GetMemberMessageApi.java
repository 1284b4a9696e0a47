/*
 * Fetches one page of member messages, twenty per page, and passes the raw JSON reply to the
 * listener registered with setApiResponseLisener. The response is logged in debug builds before it
 * is handed on. The Context must be a MainActivity, and unlike the sibling classes the request is
 * queued without a null check, so a null context throws when execute runs.
 */
package com.app.uparking.API;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberMessageApi {

    private String TAG = "GetMemberMessageApi";
    private Context mContext;
    private ApiResponseListener listener;

    public GetMemberMessageApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void setApiResponseLisener(ApiResponseListener listener) {
        this.listener = listener;
    }


    public void execute(String token_id, int page) {

        String url = UparkingConst.DOMAIN + "select_api/GetMemberMessage.php";


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "GET MEMBER MESSAGE");
            jsonObject.put("token", token_id);
            // Always 0, so every call asks for the message page and not just the unread count.
            jsonObject.put("is_get_unread_count", 0);
            jsonObject.put("page", page);
            // Page size is fixed, so page 3 requests messages 41 to 60, assuming the server counts
            // pages from 1.
            jsonObject.put("page_count", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (UparkingConst.DEBUG(mContext))
                                Log.d(TAG, response.toString());
                            // A listener exception is caught below and reported with an empty
                            // code.
                            if (listener != null)
                                listener.onCompleted(response);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());
                            // This stack trace is printed in every build, not only in debug
                            // builds.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows a snackbar and reaches onError only when both a listener
                // and a context are present.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsObjRequest);
    }
}
