/*
 * Posts a booking order to GenerateCreditOrdersZero.php and hands the server's JSON reply to a
 * listener. The PksBookingOrder is serialized with Gson and then re-parsed into a JSONObject, so
 * the POST fields carry the names Gson produces. The request is queued on the MainActivity passed
 * as Context. Results arrive asynchronously through the listener set by setApiReponseListener.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.PksBookingOrder;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateCreditOrdersZeroApi {
    private String TAG = "GenerateCreditOrdersZeroApi";
    private Context mContext;

    private ApiResponseListener listener;

    public GenerateCreditOrdersZeroApi(Context m) {
        mContext = m;
        listener = null;
    }

    public void execute(PksBookingOrder requestKey) {
        String url = UparkingConst.DOMAIN + "/pay_api/GenerateCreditOrdersZero.php";

        Gson gson = new Gson();
        String jString = gson.toJson(requestKey);
        JSONObject jsonBody = null;
        try {
            // If the Gson output fails to parse, the catch below only prints the trace; no request
            // is sent and the listener hears nothing.
            jsonBody = new JSONObject(jString);


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                if (listener != null)
                                    listener.onCompleted(response);

                            } catch (Exception e) {
                                // An exception thrown inside the listener's onCompleted is turned
                                // into an onError call carrying its message.
                                if (listener != null)
                                    listener.onError("", e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (listener != null && mContext != null) {

                                ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                                // Volley's own message goes only to the snackbar; the listener
                                // receives a fixed network-error title and a text asking the user
                                // to check the mobile or Wi-Fi connection.
                                listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                            }
                        }
                    }
            );

            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

}
