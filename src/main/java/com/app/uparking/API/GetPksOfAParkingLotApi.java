/*
 * Requests the parking spaces of one lot, identified by m_plots_id, and passes the raw JSON reply
 * to a listener. The body is built, then posted on the MainActivity queue. Each failure path
 * (building the body, handling the reply, and the network) shows a snackbar and calls onError.
 * This happens only when both a listener and a context exist.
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

public class GetPksOfAParkingLotApi {
    private String TAG = "GetPksOfAParkingLotApi";
    private ApiResponseListener listener;
    private Context mContext;

    public GetPksOfAParkingLotApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token, String plot_id, String spaces) {
        String Url = UparkingConst.DOMAIN + "select_api/GetParkingSpacesOfAParkingLot.php";
        JSONObject object = new JSONObject();
        try {
            object.put("activity", "GET PARKING SPACES OF A PARKING LOT");
            object.put("token", token);
            object.put("m_plots_id", plot_id);
        } catch (JSONException e) {

            // A body-building error is reported here, yet execution continues and the request is
            // still queued, so the listener can receive onError and later a reply or a second
            // error.
            if (listener != null) {
                if (mContext != null) {
                    ((MainActivity)mContext).errorSnackbar(e.getMessage());
                    listener.onError("", e.getMessage());
                }
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions thrown from onCompleted are caught here and reported back
                        // through onError, as well as through a snackbar.
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }

                        } catch (Exception e) {
                            if (listener != null) {
                                if (mContext != null) {
                                    ((MainActivity)mContext).errorSnackbar(e.getMessage());
                                    listener.onError("", e.getMessage());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    if (mContext != null) {
                        ((MainActivity)mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(jsonObjReq);
    }

    /**
     * Set this before execute if errors while building the body should reach the listener; the
     * callbacks read the field only when the reply arrives.
     */
    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
