/*
 * Sends a customer-to-customer point transfer to the server and reports the reply through one
 * optional ApiResponseListener. execute builds a JSON body from the token, recipient phone, points
 * and message, posts it with Volley and queues it on the MainActivity passed in as the context.
 * Replies go to onCompleted, while Volley errors show a snackbar on the activity and go to
 * onError. The listener is read only when a callback runs, so setApiReponseListener may be called
 * before or after execute, as long as it comes before the reply.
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

public class CustomerPaidApi {
    private String TAG = "CustomerPaidApi";

    private Context mContext;

    private ApiResponseListener listener; // 用於回傳給未來呼叫此api type 加上 listener


    public CustomerPaidApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * All four values are sent as strings exactly as given; a null argument drops its key, because
     * Android's JSONObject.put removes the mapping for a null value.
     */
    public void execute(String token, String phoneNumber, String points, String message) {
        String url = UparkingConst.DOMAIN + "main_api/Customer2CustomerPaid.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "CUSTOMER 2 CUSTOMER PAID");
            jsonBody.put("token", token);
            jsonBody.put("m_cellphone_country_code_take", "+886");  // hardcode 台灣代號給對方
            jsonBody.put("m_cellphone_take", phoneNumber);
            jsonBody.put("points", points); // 給的點數
            jsonBody.put("send_message", message);  // 給的訊息
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 轉點後回傳的物件
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception thrown inside the listener's onCompleted is caught here
                        // and handed back to the same listener's onError.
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

                // Both the snackbar and onError need a listener; with none set, a Volley error
                // produces no visible effect.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }


    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
