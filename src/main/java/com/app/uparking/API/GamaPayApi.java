/*
 * Sends the two POST steps of binding a GamaPay account by one-time password (透過OTP進行綁定) to the
 * app server. execute posts the token and GamaPayID to GetTokenByOTP.php. execute2 posts the
 * token, VerifyData and gp_action to VerifyTokenByOTP.php. Both build a JSON body, wrap it in a
 * Volley JsonObjectRequest and hand it to the request queue of the MainActivity passed as Context.
 * Replies arrive asynchronously on the listener set through setApiReponseListener; until one is
 * set, the null checks drop every result silently.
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

public class GamaPayApi {
    private String TAG = "GamaPayApi";
    private Context mContext;

    /**
     * Both fields start null and receive the same object from setApiReponseListener; while a field
     * is null, its callbacks do nothing.
     */
    private ApiResponseListener mGetTokenByOTP_listener;
    private ApiResponseListener mGetVerifyTokenByOTP_listener;

    public GamaPayApi(Context m) {
        mContext = m;

        mGetTokenByOTP_listener = null;
        mGetVerifyTokenByOTP_listener = null;
    }

    public void execute(String token, String GamaPayID, int request_type)
    {
        String url = UparkingConst.DOMAIN + "gama_api/GetTokenByOTP.php"; // 透過OTP進行綁定

        JSONObject jsonBody = new JSONObject();
        // These puts use literal keys and string values; if one still failed, the request would go
        // out with only the fields added before the failure.
        try {

            jsonBody.put("activity", "GET TOKEN BY OTP");
            jsonBody.put("token", token);
            jsonBody.put("GamaPayID", GamaPayID);


        } catch (JSONException ex) {
            if (UparkingConst.DEBUG(mContext))
                ex.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An exception thrown by the listener's own onCompleted is caught here
                            // and printed only in debug mode, so it never reaches Volley.
                            if (mGetTokenByOTP_listener != null)
                                mGetTokenByOTP_listener.onCompleted(response);
                        } catch (Exception e) {
                            if (UparkingConst.DEBUG(mContext))
                                e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or HTTP failure the activity first shows a snackbar with
                        // Volley's message, then the listener gets onError with an empty title;
                        // with no listener, not even the snackbar appears.
                        if (mGetTokenByOTP_listener != null && mContext != null) {

                            ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                            mGetTokenByOTP_listener.onError("", volleyError.getMessage());
                        }


                    }
                }
        );

        // Without a context the request is built but never queued, so no callback fires.
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Second step of the binding: the same flow as execute, but a successful reply goes to
     * mGetVerifyTokenByOTP_listener.
     */
    public void execute2(String token, String VerifyData, String gp_action,int request_type)
    {
        String url = UparkingConst.DOMAIN + "gama_api/VerifyTokenByOTP.php";

        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("activity", "VERIFY TOKEN BY OTP");
            jsonBody.put("token", token);
            jsonBody.put("VerifyData", VerifyData);
            jsonBody.put("gp_action", gp_action);


        } catch (JSONException ex) {
            if (UparkingConst.DEBUG(mContext))
                ex.printStackTrace();
        }

        jsonBody.toString();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (mGetVerifyTokenByOTP_listener != null)
                                mGetVerifyTokenByOTP_listener.onCompleted(response);
                        } catch (Exception e) {
                            if (UparkingConst.DEBUG(mContext))
                                e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures here are reported through mGetTokenByOTP_listener;
                        // setApiReponseListener fills both fields with one object, so this reaches
                        // the same listener as a success would.
                        if (mGetTokenByOTP_listener != null && mContext != null) {

                            ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                            mGetTokenByOTP_listener.onError("", volleyError.getMessage());
                        }


                    }
                }
        );

        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Sets one listener for both requests, so when execute and execute2 overlap, the callback
     * alone does not show which request answered.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.mGetTokenByOTP_listener = listener;
        this.mGetVerifyTokenByOTP_listener = listener;
    }
}
