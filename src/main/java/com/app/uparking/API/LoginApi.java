/*
 * Signs a user in to the backend with a token from one of three identity providers (Google,
 * Facebook or LINE), and can also ask the server to terminate a member account. Each method builds
 * a JSON body, posts it with a Volley JsonObjectRequest through the hosting MainActivity's queue
 * and returns at once. The result arrives later on the single shared listener. A success passes
 * the server JSON unchanged to onCompleted. An exception thrown by that listener becomes onError
 * and is then printed when DEBUG allows. Network failures show a snackbar and call onError.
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

public class LoginApi {
    private String TAG = "LoginApi";
    /**
     * Cast to MainActivity for queueing and for snackbars. The Google and LINE calls queue without
     * a null check, so they need a non-null context.
     */
    private Context mContext;
    /**
     * The constructor leaves this at its default null. It stays null until setApiReponseListener
     * runs, and while it is null all replies and failures are dropped.
     */
    private ApiResponseListener listener;

    public LoginApi(Context _context) {
        this.mContext = _context;
    }

    /**
     * Takes a Google ID token. access_token is always sent as an empty string, and the token
     * argument goes in id_token.
     */
    public void execute(String token) {
        String url = UparkingConst.DOMAIN + "google_api/GoogleLogin.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "GOOGLE LOGIN");
            postData.put("access_token", "");
            postData.put("id_token", token);
        } catch (JSONException e) {
            // The exception is only printed, and the request is still sent with the fields put so
            // far.
            e.printStackTrace();
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    if(listener != null)
                        listener.onCompleted(response);
                }
                catch (Exception e)
                {
                    // onError comes before the stack trace, so the listener is told even when
                    // DEBUG printing is off.
                    if(listener != null) listener.onError("", e.getMessage());
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the Facebook access token together with the user id, both as given.
     */
    public void facebook_execute(String access_token, String user_id) {
        String url = UparkingConst.DOMAIN + "fb_api/FaceBookLogin.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "FACEBOOK LOGIN");
            postData.put("access_token", access_token);
            postData.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    if(listener != null)
                        listener.onCompleted(response);
                }
                catch (Exception e)
                {
                    if(listener != null) listener.onError("", e.getMessage());
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When no listener is set, the snackbar and onError are both skipped.
                if(listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        if(mContext != null) ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * LINE login sends only the access token; no user id goes with it.
     */
    public void line_execute(String access_token) {
        String url = UparkingConst.DOMAIN + "linepay_api/LineLogin.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "LINE LOGIN");
            postData.put("access_token", access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(listener != null) {
                        listener.onCompleted(response);
                    }
                }
                catch (Exception e)
                {
                    if(listener != null) listener.onError("", e.getMessage());
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Asks the server to terminate the member tied to the token and phone number. The country code
     * is always the fixed value "+886", sent as its own field next to the cellphone argument.
     */
    public void memberTerminate_execute(String m_token, String cellphone) {
        String url = UparkingConst.DOMAIN + "main_api/MemberTerminate.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "MEMBER TERMINATE");
            postData.put("token", m_token);
            postData.put("cellphone", cellphone);
            postData.put("cellphone_country_code", "+886");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(listener != null) {
                        listener.onCompleted(response);
                    }

                }
                catch (Exception e)
                {
                    if(listener != null) listener.onError("", e.getMessage());
                    // Unlike the other callbacks, nothing is retried or shown to the user here;
                    // the listener is the only place the failure surfaces.
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        if(mContext != null) ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * One listener serves all four calls. The last one set receives every later reply, including
     * replies to requests already in flight, because the callbacks read this field when they fire.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
