/*
 * Posts a single business-review request carrying the member's token and an m_as_id, and forwards
 * the reply to an optional listener. execute builds the body, and post queues it on the context's
 * request queue, so the context must be a MainActivity. The listener is read when the reply or
 * error arrives.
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

/**
 * Records that the member reviews a partner store after paying it.
 */
public class AddBusinessReviewApi {
    private String TAG = "AddBusinessReviewApi";
    private Context mContext;
    private ApiResponseListener listener;

    public AddBusinessReviewApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * A null m_as_id or token is left out of the body, because org.json removes a key that is put
     * with null.
     */
    public void execute(String token, String m_as_id) {
        String url = UparkingConst.DOMAIN + "main_api/AddBusinessReview.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "ADD BUSINESS REVIEW");
            jsonObject.put("token", token);
            jsonObject.put("m_as_id", m_as_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

    /**
     * An exception from onCompleted is rerouted to onError with an empty title, so one listener
     * sees both server replies and handler failures.
     */
    private void post(String url, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null)
                                listener.onCompleted(response);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors reach the listener only when a context is present, because the snackbar
                // call needs that context as a MainActivity.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        // A null context skips queueing, so no callback runs.
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(request);
    }
}
