/*
 * Fetches the server time with a GET to GetTime.php and passes the JSON reply to the listener set
 * by setApiReponseListener.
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

import org.json.JSONObject;

public class SystemTimeApi {

    private String TAG = "SystemTimeApi";
    private Context mContext;
    /**
     * Starts null because the constructor does not set it, and replies that arrive while it is
     * null are dropped.
     */
    private ApiResponseListener listener;

    public SystemTimeApi(Context context) {
        mContext = context;
    }

    public void execute() {
          String main_domain = UparkingConst.DOMAIN + "select_api/GetTime.php";

          // No fields are added, so no token or other parameter goes with this request.
          JSONObject jsonObject = new JSONObject();

        JsonObjectRequest postReq = new JsonObjectRequest
                (Request.Method.GET, main_domain, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if(listener != null){
                                listener.onCompleted(response);
                            }
                        }catch (Exception e ){
                            if(listener != null){
                                listener.onError("" , e.getMessage());
                            }
                            if(UparkingConst.DEBUG(mContext)){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(listener != null && mContext != null){
                            ((MainActivity) mContext).errorSnackbar(error.getMessage());
                            listener.onError("" , error.getMessage());
                        }
                    }
                });
        // Unlike the other API classes here, this one checks the context before enqueuing. With a
        // null context nothing is sent and the listener is never called. A non-null context must
        // still be a MainActivity for the cast to succeed.
        if(mContext != null){
            ((MainActivity) mContext).addToRequestQueue(postReq);
        }
    }

    public void setApiReponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
