/*
 * Asks the server to send a verification email. It builds a three-field JSON body by hand, posts
 * it to SendVerifyEmail.php through the MainActivity's Volley queue and reports the reply to the
 * listener set by setApiReponseListener.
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

public class SendVerifyEmailApi {

    private String TAG = "SendVerifyEmailApi";
    private Context mContext;
    /**
     * Not set in the constructor, so it starts null, and replies and errors are dropped until
     * setApiReponseListener runs.
     */
    private ApiResponseListener listener;

    public SendVerifyEmailApi(Context context) {
        mContext = context;
    }

    public void execute(String token, String email) {
          String main_domain = UparkingConst.DOMAIN + "main_api/SendVerifyEmail.php";

          JSONObject jsonObject = new JSONObject();
          // In org.json, putting a null value removes the key, so a null token or email is sent
          // with that field missing rather than as null.
          try {
              jsonObject.put("activity" , "SEND VERIFY EMAIL");
              jsonObject.put("token" , token);
              jsonObject.put("email" , email);
          }catch (JSONException j){
              j.printStackTrace();
          }

        // The request is built and queued even if a put above failed, so the server may receive a
        // partial body.
        JsonObjectRequest postReq = new JsonObjectRequest
                (Request.Method.POST, main_domain, jsonObject, new Response.Listener<JSONObject>() {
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
                        // Failure handling needs both a listener and a context. Without them
                        // nothing happens, not even the snackbar.
                        if(listener != null && mContext != null){
                            ((MainActivity) mContext).errorSnackbar(error.getMessage());
                            listener.onError("" , error.getMessage());
                        }
                    }
                });
        ((MainActivity) mContext).addToRequestQueue(postReq);
    }

    public void setApiReponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
