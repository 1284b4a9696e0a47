/*
 * Holds two evaluation calls that share one listener: execute fetches the evaluation log for a
 * parking lot and space, and executeEvaluation posts a member's score and text for a booking. Both
 * build a JSON body, send it as a Volley POST through the MainActivity's request queue only when a
 * context is present, and pass replies to onCompleted and Volley errors to a snackbar and onError.
 * Because both methods report to the same listener, a caller running both at once cannot tell the
 * replies apart by the callback alone.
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

public class EvaluationApi {
    private String TAG = "EvaluationApi";

    private Context mContext;

    private ApiResponseListener listener;


    public EvaluationApi(Context context){
        mContext = context;
        listener = null;
    }

    /**
     * The two slot ids go to the server under the keys m_plots_id and m_pk_id.
     */
    public void execute(String token, String str_slot_lot_id, String str_slot_space_id){
        String url = UparkingConst.DOMAIN + "select_api/GetEvaluationLog.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "GET EVALUATION LOG");
            jsonBody.put("token", token);
            jsonBody.put("m_plots_id", str_slot_lot_id);
            jsonBody.put("m_pk_id", str_slot_space_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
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
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * score is the only numeric input, and a score of 4.5f is stored as the JSON number 4.5.
     * JSONObject.put rejects NaN or infinite doubles with a JSONException, which stops the keys
     * after it from being added, but the request is still sent.
     */
    public void executeEvaluation(String token, String bookingId, float score, String evalution){
        String url = UparkingConst.DOMAIN + "main_api/AddMemberEvaluation.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "ADD MEMBER EVALUATION");
            jsonBody.put("token", token);
            jsonBody.put("booking_id", bookingId);
            jsonBody.put("score", score);
            jsonBody.put("evalution", evalution);
            // The remaining keys are always sent with fixed values: empty strings for suggestion,
            // evaluate_to, appeal_content and type, and 0 for is_appeal and is_contactus.
            jsonBody.put("suggestion", "");
            jsonBody.put("evaluate_to", "");
            jsonBody.put("is_appeal", 0);
            jsonBody.put("is_contactus", 0);
            jsonBody.put("appeal_content", "");
            jsonBody.put("type", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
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
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        // With a null context the request is not queued and no callback fires.
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }
    }



    /**
     * The one listener set here receives results from both execute and executeEvaluation.
     */
    public void setApiReponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
