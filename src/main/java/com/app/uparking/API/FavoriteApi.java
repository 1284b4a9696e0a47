/*
 * Adds or changes a member's favorite with execute and lists the member's favorites of one type
 * with execute2, and both report to one shared listener. Each call builds a JSON body, posts it
 * with Volley through the MainActivity's request queue, and passes success to onCompleted and
 * Volley errors to a snackbar plus onError. fr_type is sent under m_fr_type in both calls, so the
 * same value selects what is saved and what is listed.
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

public class FavoriteApi {
    private String TAG = "FavoriteApi";

    private Context mContext;

    private ApiResponseListener listener;

    public FavoriteApi(Context context){
        mContext = context;
        listener = null;
    }

    /**
     * is_favorite is sent as a string exactly as given; this method does not check which values
     * the server accepts.
     */
    public void execute(String token, String fr_type, String fr_type_id, String is_favorite){
        String url = UparkingConst.DOMAIN + "main_api/AddMemberFavorite.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity",   "ADD MEMBER FAVORITE");
            jsonBody.put("token", token);
            jsonBody.put("m_fr_type", fr_type);
            jsonBody.put("m_fr_type_id", fr_type_id);
            jsonBody.put("m_fr_is_favorite", is_favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queue call after this request casts mContext to MainActivity, so the constructor
        // must receive a MainActivity.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            // A listener exception goes to onError first, and the stack trace
                            // prints only when UparkingConst.DEBUG(mContext) is true.
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
                            if (UparkingConst.DEBUG(mContext)) {
                                e.printStackTrace();
                            }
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

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Posts only the token and type to the v2 favorite-listing script. Its reply comes through the
     * same listener as execute, so callers running both must tell the replies apart by their
     * content.
     */
    public void execute2(String token, String fr_type){
        String url = UparkingConst.DOMAIN + "select_api/GetMemberFavorite_v2.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "GET MEMBER FAVORITE");
            jsonBody.put("token", token);
            jsonBody.put("m_fr_type", fr_type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (UparkingConst.DEBUG(mContext)) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError("", e.getMessage());
                                }
                            }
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

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sets the one listener used by both methods; it is read when each callback runs.
     */
    public void setApiReponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
