/*
 * Asks the server for the status of one parking lot, identified by m_plot_id, and passes the JSON
 * reply to a listener. The body is built from a string map, sent as a POST on the MainActivity
 * queue, and handled asynchronously. Exceptions in the success path and network errors both reach
 * onError. Only network errors also show a snackbar.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetParkinglotStatusApi {
    private String TAG = "GetParkinglotStatusApi";
    private Context mContext;
    private ApiResponseListener listener;

    public GetParkinglotStatusApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token, String m_plot_id) {
        String Url = UparkingConst.DOMAIN + "select_api/GetParkinglotStatus.php";
        JSONObject object = new JSONObject();
        // Token and lot id go into the map as given, and the JSONObject built from it below copies
        // the mappings, so the map is not used again.
        Map<String, String> params = new HashMap();

        params.put("activity", "GET PARKING LOT STATUS");
        params.put("token", token);
        params.put("m_plot_id", m_plot_id);

        object = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(listener != null) {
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
                // No snackbar appears when no listener is set, because the snackbar call sits
                // inside this check.
                if(listener!=null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsonObjReq);
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
