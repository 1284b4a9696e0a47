/*
 * Posts a token to the GetVipAutoGovPayCountrySettings endpoint and passes the raw JSON reply to a
 * listener set via setApi_Listener. The request runs on the MainActivity queue, so the context
 * must be a MainActivity. Exceptions while handling the reply reach onError only, while network
 * errors also show a snackbar through the activity.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVipAutoGovPayCountrySettingsApi {
    private String TAG = "UpdateMemberPushSettingApi";
    private Context mContext;
    private ApiResponseListener listener;

    private SharedPreferences settings;

    public GetVipAutoGovPayCountrySettingsApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token) {
        String Url = UparkingConst.DOMAIN + "select_api/GetVipAutoGovPayCountrySettings.php";
        JSONObject object = new JSONObject();

        // Any JSONException from these puts is ignored without logging, and the request is sent
        // with whatever fields were added.
        try {
            object.put("activity", "GET VIP AUTO GOV PAY COUNTRY SETTINGS");
            object.put("token", token);

        } catch (JSONException e) {

        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener!=null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar and onError both require a listener, and the cast requires a
                // MainActivity context.
                if (listener!=null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsonObjReq);
    }

    /**
     * The field is read only when the reply arrives, so setting the listener any time before then
     * is enough.
     */
    public void setApi_Listener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
