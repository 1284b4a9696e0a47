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
 * News and promotions: the news lists, saving a product news item, the ecrown promotion and the
 * referral share text. Every call reports the raw reply to the one listener.
 */
public class NewsApi {
    private String TAG = "NewsApi";
    private Context mContext;
    private ApiResponseListener listener;

    public NewsApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * News v1 (NewsData), asked without a token.
     */
    public void execute() {
        post("select_api/GetNews.php", body("GET NEWS", null));
    }

    /**
     * News v2 (NewsV2Data). An empty token asks as a guest.
     */
    public void execute_NewsV2(String token) {
        post("select_api/GetNews_v2.php", body("GET NEWS V2", token));
    }

    /**
     * Saves the product news ns_id for the member.
     */
    public void execute_Reserved(String token, String ns_id) {
        JSONObject jsonObject = body("RESERVED NEWS", token);
        try {
            jsonObject.put("ns_id", ns_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("main_api/ReservedNews.php", jsonObject);
    }

    public void EcrownPromo(String token) {
        post("main_api/EcrownPromo.php", body("ECROWN PROMO", token));
    }

    /**
     * The reply's data is the share text with the member's referral code.
     */
    public void ShareAppDescriptionexecute(String token) {
        post("select_api/GetShareAppDescription.php", body("GET SHARE APP DESCRIPTION", token));
    }

    public void setApi_Listener(ApiResponseListener listener) {
        this.listener = listener;
    }

    private JSONObject body(String activity, String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", activity);
            if (token != null) jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void post(String path, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UparkingConst.DOMAIN + path, jsonObject,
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
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(request);
    }
}
