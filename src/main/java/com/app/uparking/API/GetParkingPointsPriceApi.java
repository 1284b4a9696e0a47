/*
 * Fetches the parking points price list from the server using only a token, and hands the raw JSON
 * reply to a listener. The context must be a MainActivity, whose queue sends the request. The
 * listener only has to be set before the reply arrives. On a network error the activity shows a
 * snackbar, and the listener's onError receives the error message with an empty first argument.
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

public class GetParkingPointsPriceApi {
    private String TAG = "GetParkingPointsPriceApi";
    private ApiResponseListener listener;
    private Context mContext;

    public GetParkingPointsPriceApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token) {
        String Url = UparkingConst.DOMAIN + "select_api/GetParkingPointsPriceList.php";
        JSONObject object = new JSONObject();
        try {
            object.put("activity", "GET PARKING POINT PRICE LIST");
            // A JSONException from these puts is printed only in debug builds, and the request
            // goes out with whatever fields were added.
            object.put("token", token);
        } catch (JSONException e) {
            if(UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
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
                            if(UparkingConst.DEBUG(mContext)) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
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
