/*
 * Queries a member's profit data and sends a take-profit request, each as a Volley POST whose
 * reply is forwarded to the listener set through setApiReponseListener. memberProfitExecute builds
 * its body from the token plus two fixed fields. takeProfitExecute parses a caller-supplied JSON
 * string and sends it as the body. Both queue through the hosting MainActivity without a null
 * check. Exceptions from the listener's own handling are reported through onError, and their stack
 * traces are printed only when UparkingConst.DEBUG is true.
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

////////////////////////////////////////////////////////////////////////////////////////////////
//將資料餵進網絡請求的api
//要求要搜尋的資料，是一個jsonobjet，並且以post方式送出
////////////////////////////////////////////////////////////////////////////////////////////////
public class ProfitApi {
    private   String TAG ="ProfitApi";
    /**
     * Not set by the constructor, so it stays null until setApiReponseListener runs, and replies
     * received before then are dropped.
     */
    private ApiResponseListener listener;
    /**
     * Must be a non-null MainActivity, because both methods cast it when queueing.
     */
    private Context mContext;

    public ProfitApi(Context context) {
        mContext = context;
    }

    /**
     *GetMemberProfit會員查詢殘 值
     * @param token
     */
    public void memberProfitExecute (String token){

        // Profit lookup goes to select_api, and so does the take-profit call below.
        String data_url=UparkingConst.DOMAIN+"select_api/GetMemberProfit.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","GET MEMBER PROFIT");
            post_data.put ("token",token);
            // m_pf_reason and m_pf_status are always sent empty; this method has no parameter to
            // set them.
            post_data.put ("m_pf_reason","");
            post_data.put ("m_pf_status","");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The try covers the listener's own onCompleted, so its exceptions come back
                    // through onError.
                    if (listener != null) {
                        listener.onCompleted(response);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                    if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * params must be the complete JSON object text to send, because this method adds no keys of
     * its own, unlike memberProfitExecute.
     */
    public void takeProfitExecute (String params){

        String data_url=UparkingConst.DOMAIN+"select_api/TakeProfit_v2.php";

        // Starts as null only so the variable is declared outside the try. It is assigned on the
        // first line inside the try.
        JSONObject post_data = null;
        try {
            // If params is not valid JSON, a JSONException jumps straight to the catch below: no
            // request is built or queued, and the listener is never called.
            post_data = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    data_url, post_data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (listener != null) {
                            listener.onCompleted(response);
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError("", e.getMessage());
                        }
                        // Printed only in debug mode, after onError has already been delivered.
                        if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a listener the failure is ignored, with no snackbar either.
                    if (listener != null&& mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener.onError("",error.getMessage());
                    }
                }
            });

            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            // Printed whether or not debugging is on, and the caller is not notified.
            e.printStackTrace();
        }
    }



    //定義聽者
    public void setApiReponseListener (final ApiResponseListener apiListener) {
        // Replaces any earlier listener for both methods.
        this.listener = apiListener;
    }




}
