package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.VehicleVipRequest;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone login (number, then the SMS code), the back-door login, the push key and the VIP cities of a vehicle. Each
 * call reports to its own listener. The context must be a MainActivity, since it is cast here to queue the request.
 */
public class MemberApi {
    private String TAG = "MemberApi";
    private Context mContext;
    private ApiResponseListener listener;
    private ApiResponseListener listener_Login;
    private ApiResponseListener listener_Verify;
    private ApiResponseListener listener_UploadPushNotiKey;

    public MemberApi(Context _context) {
        this.mContext = _context;
    }

    /**
     * The server sends an SMS code to cellphone and answers the login_key that loginValidationCode sends back with it.
     * The social-login fields are empty unless a Google/Facebook/LINE sign-in came first.
     */
    public void login_V2(String cellphone, String register_type, String access_token, String user_id, String id_token) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "LOGIN");
            postData.put("cellphone", cellphone);
            postData.put("cellphone_country_code", "+886");
            postData.put("register_type", register_type);
            postData.put("access_token", access_token);
            postData.put("user_id", user_id);
            postData.put("id_token", id_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(UparkingConst.DOMAIN + "main_api/Login_v2.php", postData, listener_Login);
    }

    /**
     * Logs an existing member in with the testers' password instead of an SMS code; the reply carries the member and
     * its token, like loginValidationCode's.
     */
    public void login_debug(String cellphone, String password) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "LOGIN DEBUG");
            postData.put("cellphone", cellphone);
            postData.put("cellphone_country_code", "+886");
            postData.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(UparkingConst.DOMAIN + "main_api/LoginDebug.php", postData, listener_Login);
    }

    /**
     * On success the reply is the member (GetMemberInfo's keys) with its new token.
     */
    public void loginValidationCode(String login_key, String validation_code) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "LOGIN VALIDATION CODE");
            postData.put("login_key", login_key);
            postData.put("validation_code", validation_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(UparkingConst.DOMAIN + "main_api/LoginValidationCode.php", postData, listener_Verify);
    }

    /**
     * Uploads the Firebase token (UparkingConst.FirebaseToken) as the member's push key.
     */
    public void uploadPushKey(String token) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "UPLOAD PUSH KEY");
            postData.put("token", token);
            postData.put("push_key", UparkingConst.FirebaseToken);
            postData.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(UparkingConst.DOMAIN + "main_api/UploadPushKey.php", postData, listener_UploadPushNotiKey);
    }

    /**
     * The request object carries activity, token, m_ve_id and one flag per city.
     */
    public void UpdateMemberVehicleVipAutoGovPayCountry(VehicleVipRequest vehicleVipRequest) {
        JSONObject postData = new JSONObject();
        try {
            postData = new JSONObject(new Gson().toJson(vehicleVipRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(UparkingConst.DOMAIN + "main_api/UpdateMemberVehicleVipAutoGovPayCountry.php", postData, listener);
    }

    private void post(String url, JSONObject postData, final ApiResponseListener api_listener) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (api_listener != null)
                        api_listener.onCompleted(response);
                } catch (Exception e) {
                    if (api_listener != null) api_listener.onError("", e.getMessage());
                    if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (api_listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    api_listener.onError("", error.getMessage());
                }
            }
        });

        if (mContext != null) ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    public void setMemberApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

    public void setMemberApiResponseListener_Login(ApiResponseListener listener) {
        this.listener_Login = listener;
    }

    public void setMemberApiResponseListener_Verify(ApiResponseListener listener) {
        this.listener_Verify = listener;
    }

    public void setMemberApiResponseListener_UploadPushNotiKey(ApiResponseListener listener) {
        this.listener_UploadPushNotiKey = listener;
    }
}
