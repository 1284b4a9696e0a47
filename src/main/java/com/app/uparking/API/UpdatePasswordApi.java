/*
 * Asks the server to change the signed-in user's password through the ChangePassword endpoint. The
 * caller passes the session token, the old password and the new one twice. The body is posted as
 * JSON through the MainActivity request queue. The raw server reply, or the Volley error, is
 * handed to the listener registered with setApi_Listener.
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

public class UpdatePasswordApi {
    private String TAG = "UpdatePasswordApi";

    private Context mContext;
    private ApiResponseListener listener;
    private SharedPreferences settings;

    public UpdatePasswordApi(Context context) {
        mContext = context;
        listener = null;
    }

    public void execute(String token, String old_password, String new_password, String confirm_password) {

        String uri = UparkingConst.DOMAIN + "main_api/ChangePassword.php";
        // The language is fixed to Traditional Chinese (zh-tw) for every request and is not taken
        // from device settings.
        String language = "zh-tw";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "CHANGE PASSWORD");
            jsonObject.put("token", token);
            jsonObject.put("oldPassword", old_password);
            jsonObject.put("newPassword", new_password);
            // Both new-password fields are sent as given, and this class does not compare them, so
            // any match check happens outside it.
            jsonObject.put("confirmPassword", confirm_password);
            jsonObject.put("language", language);
        } catch (JSONException e) {}
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the listener's onCompleted throws, the same listener is told through onError
                // with the exception message.
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the activity shows a snackbar with the Volley message
                // and the listener gets the same text, so the user sees it even if the listener
                // ignores it.
                if (listener != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(request);
    }


    public void setApi_Listener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
