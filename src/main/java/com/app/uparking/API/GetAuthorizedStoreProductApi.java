/*
 * Queries authorized-store product data from the app server. One method asks whether a coupon may
 * be redeemed, and the other fetches a product's sub-specification groups. Each builds a JSON POST
 * body, queues a Volley request on the MainActivity passed as Context, and passes the raw JSON
 * reply to the single listener both methods share. Network failures show Volley's message in a
 * snackbar and give the listener a fixed network-error title and message. Exceptions thrown by the
 * listener's onCompleted are turned into onError.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.CouponRequestKey;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthorizedStoreProductApi {
    private String TAG="GetAuthorizedStoreProductValidCouponApi";
    private SharedPreferences settings;
    private Context mContext;

    private ApiResponseListener listener;

    public GetAuthorizedStoreProductApi(Context m)
    {
        mContext=m;
        listener=null;
    }

    /**
     * The CouponRequestKey is serialized by Gson, so the POST field names are whatever Gson
     * derives from that class's fields.
     */
    public void getAuthorizedStoreProductValidCoupon_execute(CouponRequestKey couponRequestKey) //查詢是否具備核銷兌換券資格
    {
        String url = UparkingConst.DOMAIN+"select_api/GetAuthorizedStoreProductValidCoupon.php";
        Gson gson = new Gson();
        String jString = gson.toJson(couponRequestKey);
        JSONObject jsonBody= null;
        try {
            // If the Gson text fails to parse as JSON, the catch only prints the trace and no
            // request is queued.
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

    /**
     * apts_id is sent as a string, together with the token and a fixed activity name.
     */
    public void getGetAuthorizedStoreProductSubSpecGroup_execute(String apts_id, String token) //查詢商品子規格群組
    {
        String url = UparkingConst.DOMAIN+"select_api/GetAuthorizedStoreProductSubSpecGroup.php";
        try {

            // The body is built inside the try, so a JSONException from any put skips queueing
            // entirely instead of sending a partial body.
            JSONObject jsonBody= new JSONObject();

            jsonBody.put("activity","GET AUTHORIZED STORE PRODUCT SUB SPEC GROUP");
            jsonBody.put("token",token);
            jsonBody.put("apts_id",apts_id);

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
                                listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                            }
                        }
                    }
            );

            ((MainActivity)mContext).addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * One listener receives replies from both methods, so the callback alone cannot tell
     * overlapping calls apart.
     */
    public void setApiReponseListener(ApiResponseListener listener)
    {
        this.listener=listener;
    }

}
