/*
 * Posts a plate number, a lot id and a coordinate pair to the parking-information endpoint, and
 * passes the raw JSON reply to a listener. The body is built first, then queued through the
 * MainActivity that the context must be. Results come back later through Volley's success or error
 * callback. Failures while building the body are only printed in debug builds, and the request is
 * still sent.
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

public class GetParkingInformationApi {
    private String TAG = "GetParkingInformationApi";
    private Context mContext;
    private ApiResponseListener listener;

    public GetParkingInformationApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token, String plate_number, String plots_id, String lat, String lng) {
        String Url = UparkingConst.DOMAIN + "select_api/GetParkingInformation.php";
        JSONObject object = new JSONObject();
        try {
            object.put("activity", "GET PARKING INFORMATION");
            object.put("token", token);
            // plate_number must be non-null, since trim is called on it; trimming drops
            // surrounding spaces before the value is sent.
            object.put("plate_number", plate_number.trim());
            object.put("m_plots_id", plots_id);
            object.put("lat", lat);
            object.put("lng", lng);
        } catch (JSONException e) {
            if(UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An exception thrown by the listener is swallowed here and printed only
                        // in debug builds, and onError is not called for it.
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if(UparkingConst.DEBUG(mContext)) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // The snackbar and onError both need a listener and a non-null context, so
                    // without either the network error passes unreported.
                    if(mContext != null) {
                        ((MainActivity)mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsonObjReq);
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
