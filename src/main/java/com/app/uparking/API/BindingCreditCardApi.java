/*
 * Sends three card-related POST requests through the hosting MainActivity's Volley queue:
 * switching auto-pay on or off for a list of plates, binding a card from a prime, and removing a
 * bound card. bindCardForAutoPay builds its body from a request-key object via Gson, while the
 * other two fill a JSONObject key by key. All three report to one listener set with
 * setApiResponseListener; while it is null, replies and errors are ignored, snackbar included.
 * mContext must be a MainActivity because each call casts it.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.BindCardForAutoPayRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingCreditCardApi {
    private String TAG = "BindingCreditCardApi";
    private Context mContext;
    /**
     * Null until set, and read only when a callback fires.
     */
    private ApiResponseListener listener;

    public BindingCreditCardApi(Context mContext){
        this.mContext = mContext;
        listener = null;
    }

    /**
     * Body building and queuing share one try block, so if the Gson output cannot be parsed into a
     * JSONObject nothing is sent and the listener is never called.
     */
    public void bindCardForAutoPay(String token, int is_enable, int type, ArrayList<String> ve_plate_no){
        String url = UparkingConst.DOMAIN + "main_api/BindCardForAutoPay.php";
        try {
            BindCardForAutoPayRequestKey bindCardForAutoPayRequestKey = new BindCardForAutoPayRequestKey();
            bindCardForAutoPayRequestKey.setActivity("BIND CARD FOR AUTO PAY");
            bindCardForAutoPayRequestKey.setToken(token);
            // Gson writes the plate list as a JSON array; fields of the key object that stay null
            // are skipped under Gson's default settings.
            bindCardForAutoPayRequestKey.setVe_plate_no(ve_plate_no);
            bindCardForAutoPayRequestKey.setIs_enable(is_enable);
            bindCardForAutoPayRequestKey.setType(type);
            String bindCardForAutoPayRequestKeyJsonString = new Gson().toJson(bindCardForAutoPayRequestKey);
            // Reparsed because JsonObjectRequest takes a JSONObject body, not a string.
            JSONObject js = new JSONObject(bindCardForAutoPayRequestKeyJsonString);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // An exception from onCompleted is reported through onError with an empty
                        // code and its message.
                        if (listener != null) listener.onCompleted(response);
                    }catch (Exception e){
                        if(listener != null) listener.onError("", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No listener means no snackbar either; the network error is then dropped.
                    if(listener != null) {
                        ((MainActivity)mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            });
            ((MainActivity)mContext).addToRequestQueue(request);
        }catch (JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * Binds a card from a prime; three_domain_secure goes into the body as a JSON boolean and
     * bind_card_type as an int.
     */
    public void execute(String token, String prime, boolean three_domain_secure, int bind_card_type){
        String url = UparkingConst.DOMAIN + "tappay_api/BindCard.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "BIND CARD");
            js.put("token", token);
            js.put("prime", prime);
            js.put("three_domain_secure", three_domain_secure);
            js.put("bind_card_type", bind_card_type);
            js.put("frontend_redirect_url", "");
        } catch (JSONException e1) {
            // Unlike bindCardForAutoPay, a put failure here is only logged and the request is
            // still sent with the keys added so far.
            e1.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Removes the card binding, sending only the token and bind_card_type.
     */
    public void execute2(String token, int bind_card_type){
        String url = UparkingConst.DOMAIN + "tappay_api/RemoveCard.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "REMOVE CARD");
            js.put("token", token);
            js.put("bind_card_type", bind_card_type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null) listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Replaces the listener for all three methods; passing null silences callbacks and the
     * snackbar.
     */
    public void setApiResponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
