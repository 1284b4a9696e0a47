/*
 * Posts an overnight flag for one booking log entry, identified by m_bkl_id, to
 * SetBookgingLogOverNight.php. The JSON body is built by hand and the request goes through the
 * MainActivity's Volley queue. The server reply is reported to the listener set by
 * setApiReponseListener.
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

public class SetBookgingLogOverNightApi {

    private String TAG = "SetBookgingLogOverNightApi";
    private Context mContext;
    /**
     * Null until setApiReponseListener is called, and replies arriving before that are discarded.
     */
    private ApiResponseListener mApiResponseListener;

    public SetBookgingLogOverNightApi(Context context){
        mContext = context;
        mApiResponseListener = null;
    }

    /**
     * is_over_night is a String sent as given, so the caller chooses its exact text and nothing
     * here checks it. A null argument drops that key, since org.json removes a key that is put
     * with null.
     */
    public void execute(String token, String is_over_night , String m_bkl_id){


        String main_domain = UparkingConst.DOMAIN + "main_api/SetBookgingLogOverNight.php";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("activity" ,"SET BOOKING LOG OVER NIGHT");
            jsonObject.put("token" , token);
            jsonObject.put("is_over_night" , is_over_night);
            jsonObject.put("m_bkl_id" , m_bkl_id);
        }catch (JSONException e ){
            if(UparkingConst.DEBUG(mContext)){
                e.printStackTrace();
            }
        }

        // Queued even if building the body failed, in which case fewer fields reach the server.
        JsonObjectRequest postReq = new JsonObjectRequest
                (Request.Method.POST, main_domain, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(mApiResponseListener != null){
                                mApiResponseListener.onCompleted(response);
                            }
                        }catch (Exception e ){
                            // Unlike the sibling APIs, an exception thrown by onCompleted is not
                            // passed to onError. It is only printed in debug mode, so the listener
                            // gets no failure callback for it.
                            if(UparkingConst.DEBUG(mContext)){
                                e.printStackTrace();
                            }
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
