/*
 * Sends four location-related POST requests to the backend. Each one builds a JSON body, wraps it
 * in a Volley JsonObjectRequest and hands it to the hosting MainActivity's request queue. All four
 * share the one listener set through setApiReponseListener, so it should be set before a call.
 * Replies from overlapping calls reach that same listener and carry nothing that tells them apart.
 * A successful reply is passed unchanged to onCompleted, and any exception the listener throws
 * there is turned into onError with an empty code. Network failures show a snackbar on
 * MainActivity and then call onError.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.GovPksData.GovPksRequest;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GovGpsSearchApi {
    private String TAG = "GovGpsSearchApi";
    /**
     * Cast to MainActivity wherever it is used, so it must be a MainActivity instance or a
     * ClassCastException is thrown when a request is queued or fails.
     */
    private Context mContext;
    /**
     * Null until setApiReponseListener runs. While it is null every reply is dropped, and failures
     * show no snackbar either, because both steps sit behind the same check.
     */
    private ApiResponseListener listener;

    public GovGpsSearchApi(Context _context) {
        this.mContext = _context;
        this.listener = null;
    }

    /**
     * Posts a keyword search around a position. Longitude and latitude are passed here as strings,
     * unlike the double values the other methods send.
     */
    public void SearchAllByKeyword_execute(String m_token, String longitude, String latitude, String keyword) {
        String url = UparkingConst.DOMAIN + "select_api/SearchAllByKeyword.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "SEARCH ALL BY KEYWORD");
            postData.put("token", m_token);
            postData.put("search_key", keyword);
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);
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
                    // Exceptions thrown by the listener's own onCompleted land here, so onError
                    // can follow a success the listener had partly handled.
                    if(listener != null) listener.onError("", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar is shown only when a listener is set, so a failure with no listener
                // leaves no visible trace.
                if(listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());

                    listener.onError("", error.getMessage());
                }
            }
        });

        // With a null context the request is built but never sent, and no callback fires.
        if(mContext != null) ((MainActivity) mContext).addToRequestQueue(jsonRequest);

    }
    /**
     * Posts a distance-bounded search around a point, with min_distance and max_distance as
     * integers and max_answer as a string. It needs a non-null MainActivity context, because the
     * queueing step uses it without a null check.
     */
    public void execute(String m_token, int min_distance, int max_distance, double longitude, double latitude, String max_answer) {
        String url = UparkingConst.DOMAIN + "main_api/GovGpsSearch.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "GOV GPS SEARCH");
            postData.put("token", m_token);
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);
            postData.put("min_distance", min_distance);
            postData.put("max_distance", max_distance);
            postData.put("max_answer", max_answer);
        } catch (JSONException e) {
            // As in the keyword search, the request still goes out with the fields put so far.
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
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same failure path as the other methods: snackbar first, then onError with an
                // empty code and the Volley message, both only when listener and context are set.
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
     * Asks the server to turn a coordinate pair into an address. The reply JSON goes straight to
     * the shared listener, so the caller reads the result from it.
     */
    public void mGpsAddressTransform_execute(String m_token, double longitude, double latitude) {
        String url = UparkingConst.DOMAIN + "main_api/GpsAddressTransform.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "GPS ADDRESS TRANSFORM");
            postData.put("token", m_token);
            postData.put("longitude", longitude);
            postData.put("latitude", latitude);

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
     * Builds the body from a GovPksRequest bean instead of putting fields one by one. Gson turns
     * the bean into a JSON string, and that string is parsed back into a JSONObject because
     * JsonObjectRequest takes a JSONObject.
     */
    public void mParkingSpace_execute(String m_token, double m_pk_lat, double m_pk_lng, String m_ve_id, List<String> m_pk_id_array) {
        String activity = "PARKING SPACE GPS SEARCH";

        String url = UparkingConst.DOMAIN + "main_api/ParkingSpaceGpsSearch_simple_v3.php";

        GovPksRequest data = new GovPksRequest();
        data.setActivity(activity);
        data.setToken(m_token);
        data.setM_pk_lat(m_pk_lat);
        data.setM_pk_lng(m_pk_lng);
        // The search radius is fixed at 2000 here rather than taken from the caller.
        data.setMax_distance(2000);
        data.setM_ve_id(m_ve_id);
        // Gson writes the list as a JSON array. A null list is left out of the output under Gson's
        // default settings.
        data.setM_pk_id_array(m_pk_id_array);

        Gson gson = new Gson();
        String jsonString = gson.toJson(data);
        JSONObject params;
        try {
            params = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the request is still queued, now with a null body.
            params = null;
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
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
     * Replaces the single listener used by all four methods. Because callbacks read the field when
     * they fire, the newest listener also gets replies to requests already sent.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
