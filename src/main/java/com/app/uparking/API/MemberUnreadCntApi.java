/*
 * Posts an update-unread-count request carrying only the member's token, and passes the reply to
 * an optional listener. execute2 builds the body, and post queues it on the context's queue, so
 * the context must be a MainActivity. The listener set through setApiReponseListener is read when
 * the reply or error arrives.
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
 * Marks the store offers the member received as read, which clears the unread badge.
 */
public class MemberUnreadCntApi {
    private String TAG = "MemberUnreadCntApi";
    private Context mContext;
    private ApiResponseListener listener;

    public MemberUnreadCntApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * A null token makes org.json drop the token key, so the body then holds only the activity.
     */
    public void execute2(String token) {
        String url = UparkingConst.DOMAIN + "main_api/UpdateMemberUnreadCnt.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE MEMBER UNREAD CNT");
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

    private void post(String url, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A failure inside onCompleted is turned into onError with an empty title
                        // and the exception's message.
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
                // No callback runs on a network error unless both the listener and the context are
                // present.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        // Nothing is sent when the context is null.
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(request);
    }
}
