/*
 * Sends a POST asking the server for parking lots near a point, and hands the parsed result to a
 * registered listener. The caller builds the object with a context that must be a MainActivity,
 * sets a listener, then calls execute. The request goes onto the activity's queue, and the answer
 * arrives later on a Volley callback. A successful body is mapped by Gson into
 * MemberUparkingLotsInfoDAO. Parse failures and network errors both reach the listener's onError
 * with an empty first argument.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetNearParkingLot;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetNearParkingLotApi {
    private String TAG = "GetNearParkingLotApi";
    private Context mContext;
    /**
     * Stays null until setApiReponseListener is called, and every callback checks it, so a request
     * run without a listener ends silently and shows no snackbar either.
     */
    private ApiResponseListener_GetNearParkingLot listener;

    public GetNearParkingLotApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public void execute(String token, String range, String latitude, String longitude) {
        String Url = UparkingConst.DOMAIN + "main_api/GetNearParkingLot.php";
        JSONObject object = new JSONObject();
        // Every value goes in as a string, including the coordinates and the range, while
        // min_range and pk_full_address are always sent as "0" and "".
        Map<String, String> params = new HashMap();

        params.put("activity", "GET NEAR PARKING LOT");
        params.put("token", token);
        params.put("pk_full_address", "");
        params.put("m_pk_lng", longitude);
        params.put("m_pk_lat", latitude);
        params.put("min_range", "0");
        params.put("range", range);

        object = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            // The whole response is mapped here; any exception from this line or
                            // thrown by onCompleted itself lands in the catch below and becomes an
                            // onError call, with no snackbar.
                            MemberUparkingLotsInfoDAO list_array = gson.fromJson(response.toString(), MemberUparkingLotsInfoDAO.class);

                            if(listener != null) {
                                listener.onCompleted(list_array);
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
                if(listener!=null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(jsonObjReq);
    }

    public void setApiReponseListener(ApiResponseListener_GetNearParkingLot listener) {
        this.listener = listener;
    }
}
