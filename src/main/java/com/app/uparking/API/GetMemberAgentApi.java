/*
 * Posts the activity label and the caller's token to the member-agent endpoint, then passes the
 * raw JSON reply to the registered listener. Register the listener through setApiReponseListener
 * before calling execute, because every callback checks for null and does nothing when no listener
 * is set. The Context is cast to MainActivity both to queue the request and to show an error
 * snackbar, so any other Context type throws ClassCastException.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberAgentApi {
    private Context mContext;
    private ApiResponseListener listener;

    public GetMemberAgentApi(Context mContext){
        this.mContext=mContext;
        this.listener=null;
    }
    public void setApiReponseListener(ApiResponseListener listener){
        this.listener=listener;
    }

    public void execute(String token_id) {

        String url = UparkingConst.DOMAIN + "select_api/GetMemberAgent.php";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "GET MEMBER AGENT");
            jsonObject.put("token", token_id);
        }catch (JSONException e) {
            if(UparkingConst.DEBUG(mContext))
                e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the listener's own onCompleted throws, the exception is caught here
                        // and passed to onError with an empty code.
                        try {
                            if(listener!=null)
                                listener.onCompleted(response);
                        }catch (Exception e){
                            if(listener!=null)
                                listener.onError("",e.getMessage());
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is shown only when both a listener and a context exist, so with no
                // listener the user sees no snackbar either.
                if(listener!=null && mContext!=null){
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });
        // With a null context the request is never queued, and neither callback ever fires.
        if(mContext!=null)
            ((MainActivity)mContext).addToRequestQueue(jsObjRequest);
    }
}
