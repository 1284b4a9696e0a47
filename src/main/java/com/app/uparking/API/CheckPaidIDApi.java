/*
 * Asks the server whether a payment is settled, through four select endpoints. They differ only in
 * URL, activity string and the one id key they send: m_aspd_id, aptd_id, m_pd_id or booking_id.
 * Each method builds a POST body with the token and that id, queues it through the hosting
 * MainActivity and passes the raw JSON reply to the one shared listener. On a network failure each
 * method shows the Volley message in a snackbar but gives the listener a fixed title and
 * description instead, so the listener's text is the same whatever the cause.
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

public class CheckPaidIDApi {
    private Context mContext;
    private ApiResponseListener listener;

    private String TAG = "Select_API";

    public CheckPaidIDApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
    }

    public void checkPaidByAsPaidExecute(final String token, final String m_aspd_id) {
        String url = UparkingConst.DOMAIN + "select_api/CheckPaidByAsPaid.php";

        JSONObject postparams = new JSONObject();

        // org.json's put drops a null id from the body instead of raising JSONException, so the
        // server then receives only activity and token.
        try {
            postparams.put("activity", "CHECK PAID BY AS PAID");
            postparams.put("token", token);
            postparams.put("m_aspd_id", m_aspd_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the listener callback is guarded: an exception thrown inside onCompleted
                // becomes onError with an empty title, and its stack trace is printed.
                try {
                    if (listener != null) {
                        listener.onCompleted(response);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, the error path gives the listener a fixed title and
                // message. The Volley text appears only in the snackbar.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Same flow as checkPaidByAsPaidExecute, but it sends aptd_id to CheckPaidByAsProductPaid.
     */
    public void checkPaidByAsProductPaidExecute(final String token, final String aptd_id) {
        String url = UparkingConst.DOMAIN + "select_api/CheckPaidByAsProductPaid.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("activity", "CHECK PAID BY AS PRODUCT PAID");
            postparams.put("token", token);
            postparams.put("aptd_id", aptd_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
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
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * Same flow again, with m_pd_id posted to CheckPaidByVip. The reply goes to the same listener
     * as the other checks, so overlapping checks share one callback.
     */
    public void checkPaidByVip(final String token, final String m_pd_id) {
        String url = UparkingConst.DOMAIN + "select_api/CheckPaidByVip.php";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("activity", "CHECK PAID BY VIP");
            postparams.put("token", token);
            postparams.put("m_pd_id", m_pd_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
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
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * The parameter m_pd_id is sent under the key booking_id, not m_pd_id.
     */
    public void checkPaidByBookingIdExecute(final String token, final String m_pd_id) {
        String url = UparkingConst.DOMAIN + "select_api/CheckPaidByBookingID.php";

        JSONObject postparams = new JSONObject();

        try {
            // A null token is replaced by a fixed literal, so the token key is always present. The
            // other three methods would drop the key on a null token.
            String m_token = token == null ? "YOUR_DEFAULT_TOKEN" : token;

            postparams.put("activity", "CHECK PAID BY BOOKING ID");
            postparams.put("token", m_token);
            postparams.put("booking_id", m_pd_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postparams, new Response.Listener<JSONObject>() {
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
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                }
            }
        });
        ((MainActivity) mContext).addToRequestQueue(request);
    }

    /**
     * One listener serves all four checks. Setting it again replaces the previous one, even for
     * requests already in flight, because the callbacks read the field when the reply arrives.
     */
    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
