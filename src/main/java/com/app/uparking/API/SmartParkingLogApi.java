/*
 * Requests the smart parking log for the token's account with is_admin fixed at 0. It posts a
 * hand-built JSON body to GetSmartParkingLog.php through the MainActivity's Volley queue. The
 * reply, or any error, goes to the listener set by setApiReponseListener.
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

public class SmartParkingLogApi {


    private String TAG = "SmartParkingLogApi";
    private Context mContext;
    /**
     * Null until setApiReponseListener is called. While it is null, replies are discarded and
     * network errors are silent.
     */
    private ApiResponseListener mApiResponseListener;


    public SmartParkingLogApi(Context context){
        mContext = context;
        mApiResponseListener = null;
    }


    public void execute(String token){


        String main_domain = UparkingConst.DOMAIN + "select_api/GetSmartParkingLog.php";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("activity" ,"GET SMART PARKING LOG");
            jsonObject.put("token" , token);
            // is_admin goes out as the JSON number 0, since put receives an int, and callers
            // cannot change it.
            jsonObject.put("is_admin" , 0);
        }catch (JSONException e ){
            if(UparkingConst.DEBUG(mContext)){
                e.printStackTrace();
            }
        }

        // The request is queued even if the puts above threw, so some fields may be missing.
        JsonObjectRequest postReq = new JsonObjectRequest
                (Request.Method.POST, main_domain, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A failure inside onCompleted is printed only in debug mode and is
                        // passed on to onError.
                        try {
                            if(mApiResponseListener != null){
                                mApiResponseListener.onCompleted(response);
                            }
                        }catch (Exception e ){
                            if(UparkingConst.DEBUG(mContext)){
                                e.printStackTrace();
                            }
                            // Reached only after onCompleted threw, which needs a non-null
                            // listener, so the null check is not repeated here.
                            mApiResponseListener.onError("" , e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mApiResponseListener != null && mContext != null){
                            ((MainActivity) mContext).errorSnackbar(error.getMessage());
                            mApiResponseListener.onError("" , error.getMessage());
                        }
                    }
                });

        ((MainActivity) mContext).addToRequestQueue(postReq);

    }

    public void setApiReponseListener(ApiResponseListener listener){
        this.mApiResponseListener = listener;
    }


}
