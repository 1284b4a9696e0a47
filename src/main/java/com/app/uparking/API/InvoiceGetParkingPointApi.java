/*
 * Sends the two QR code strings read from an invoice, together with the user's token, to the
 * server. The request is queued through the hosting MainActivity, and the JSON reply goes to one
 * listener.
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

public class InvoiceGetParkingPointApi {
    private String TAG = "HouseholdListApi";
    private Context mContext;
    private ApiResponseListener mListener;

    public InvoiceGetParkingPointApi(Context _context) {
        this.mContext = _context;
        this.mListener = null;
    }

    /**
     * Both QR strings are passed on as given, with no check or joining. The context must be a
     * non-null MainActivity, because queueing casts it without a check.
     */
    public void execute(String m_token, String invoiceLeftQrcode, String invoiceRightQrcode) {
        String url = UparkingConst.DOMAIN + "main_api/InvoiceGetParkingPoint.php";

        final JSONObject postData = new JSONObject();
        try {
            postData.put("activity", "INVOICE GET PARKING POINT");
            postData.put("token", m_token);
            postData.put("invoice_left_qrcode", invoiceLeftQrcode);
            postData.put("invoice_right_qrcode", invoiceRightQrcode);
        } catch (JSONException e) {

            // After a JSONException the request still goes out with the keys put so far.
            if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(mListener != null)
                        mListener.onCompleted(response);
                }
                catch (Exception e)
                {
                    // A listener exception is only printed when DEBUG allows and is not reported
                    // through onError.
                    if(UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show a snackbar and call onError only when both a listener and
                // a context are present.
                if(mListener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());

                    mListener.onError("", error.getMessage());
                }
            }
        });

        // Adding request to request queue
        ((MainActivity) mContext).addToRequestQueue(jsonRequest);
    }
    public void setApiReponseListener(ApiResponseListener listener) {
        this.mListener = listener;
    }
}
