package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.App;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends, extends or starts early a booking: leaving the space, adding time (estimate "1" previews
 * free_points, points and end_datetime; "0" books the extension and answers Booking_ID[0].id) and
 * entering before the booked start (answers the new start_datetime and end_datetime).
 */
public class AppearReturnApi {
    private String TAG = "AppearReturnApi";
    private Context mContext;
    private ApiResponseListener listener;

    public AppearReturnApi(Context context) {
        mContext = context;
        listener = null;
    }

    public void executeAppear(String token, String m_bkl_id, String m_pl_pk_id, float m_pl_type, String m_pl_plate_no, String m_pl_pk_number) {
        String url = UparkingConst.DOMAIN + "main_api/AppearReturn.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "APPEAR RETURN");
            jsonObject.put("token", token);
            jsonObject.put("m_bkl_id", m_bkl_id);
            jsonObject.put("m_pl_pk_id", m_pl_pk_id);
            jsonObject.put("m_pl_type", (int) m_pl_type);
            jsonObject.put("m_pl_plate_no", m_pl_plate_no);
            jsonObject.put("m_pl_pk_number", m_pl_pk_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void executeBookingExtend(String token, String m_bkl_id, String minute, String estimate) {
        String url = UparkingConst.DOMAIN + "main_api/BookingExtend.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "BOOKING EXTEND");
            jsonObject.put("token", token);
            jsonObject.put("m_bkl_id", m_bkl_id);
            jsonObject.put("minute", minute);
            jsonObject.put("estimate", estimate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void executeApproach(String token, String m_bkl_id) {
        String url = UparkingConst.DOMAIN + "main_api/BookingApproach.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "BOOKING APPROACH");
            jsonObject.put("token", token);
            jsonObject.put("m_bkl_id", m_bkl_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, jsonObject);
    }

    public void setApiResponseListener_AppearReturn(ApiResponseListener listener) {
        this.listener = listener;
    }

    private void post(String url, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null)
                                listener.onCompleted(response);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    // DialogMessageActivity (a push) reports leaving too; it has no snackbar.
                    if (mContext instanceof MainActivity)
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        if (mContext != null)
            App.getInstance().addToRequestQueue(request);
    }
}
