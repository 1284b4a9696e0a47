/*
 * Uploads a complaint and fetches stored complaints, using two endpoints with the same request
 * flow. execute posts the complaint type, its id, a longitude and latitude, a description and a
 * plate number. execute2 posts a type, a type id and a limit to read complaints back. Both queue
 * their POST through the hosting MainActivity and deliver the raw JSON reply to one shared
 * listener, which must be set before the reply arrives.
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

public class ComplaintApi {
    private Context mContext;
    private ApiResponseListener listener;

    private String TAG = "ComplaintApi";

    public ComplaintApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void execute(
            final String token
            , final String m_cpl_type_id
            , final String m_cpl_type
            , final double m_cpl_lng
            , final double m_cpl_lat
            , final String m_cpl_description
            , final String m_ve_plate_no) {
        String url = UparkingConst.DOMAIN + "main_api/UploadComplaint.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("activity", "UPLOAD COMPLAINT");
            postparams.put("token", token);
            postparams.put("m_cpl_type", m_cpl_type);
            postparams.put("m_cpl_type_id", m_cpl_type_id);
            // Keys are added one at a time, so a JSONException stops the rest. org.json rejects
            // NaN and infinite doubles, so a NaN m_cpl_lng leaves out lat, description and plate,
            // and the request is still sent with that partial body.
            postparams.put("m_cpl_lng", m_cpl_lng);
            postparams.put("m_cpl_lat", m_cpl_lat);
            postparams.put("m_cpl_description", m_cpl_description);
            postparams.put("m_ve_plate_no", m_ve_plate_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any exception thrown inside onCompleted is caught here and passed to onError
                // with an empty title.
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
                // Without a listener, a failure shows no snackbar either.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    public void execute2(
            final String token
            , final String m_cpl_type
            , final String m_cpl_type_id
            , final String limit) {
        String url = UparkingConst.DOMAIN + "select_api/GetComplaint.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("activity", "GET COMPLAINT");
            postparams.put("token", token);
            postparams.put("m_cpl_type", m_cpl_type);
            postparams.put("m_cpl_type_id", m_cpl_type_id);
            // limit is sent as the string it was given; the code applies no range check.
            postparams.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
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
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Replaces the single listener shared by execute and execute2.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

}
