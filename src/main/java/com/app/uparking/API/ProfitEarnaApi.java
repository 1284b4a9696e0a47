/*
 * Sends three paged select_api lookups and two main_api take requests to the server. Each public
 * request method fills a request-key object, turns it into JSON with Gson, parses that back into a
 * JSONObject, wraps it in a Volley JsonObjectRequest and hands it to the MainActivity's request
 * queue. Replies reach the single listener stored by setApiReponseListener. The callbacks read
 * that field only when a reply arrives, so the listener must be set before then. A network error
 * shows a snackbar and goes to onError, and an exception thrown by onCompleted is also routed to
 * onError.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.AuthorizedStorePaidAndTakeOutRequestKey;
import com.app.uparking.RequestKeyToObject.AuthorizedStorePaidRequestKey;
import com.app.uparking.RequestKeyToObject.RequestKeyPojo;
import com.app.uparking.RequestKeyToObject.TakeAuthorizedStorePaidRequestKey;
import com.app.uparking.RequestKeyToObject.TakeProfitEarnRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance shares its context and listener across all five request methods, so overlapping
 * requests from the same instance report to whichever listener is set when each reply lands.
 */
public class ProfitEarnaApi {

    private String TAG = "ProfitEarnaApi";
    /**
     * Stays null until setApiReponseListener is called. While it is null, replies and errors are
     * dropped without notice, and the error path also skips the snackbar.
     */
    private ApiResponseListener mApiResponseListener;
    /**
     * Must be a MainActivity. Each request method casts it to enqueue the request and to show
     * error snackbars, so any other Context type throws ClassCastException when the request is
     * queued.
     */
    private Context mContext;

    /**
     * Leaves the listener unset, so call setApiReponseListener afterwards if the replies are
     * needed.
     */
    public ProfitEarnaApi(Context context) {
        mContext = context;
        mApiResponseListener = null;
    }

    /**
     * Posts a paged query that combines member, store, take-out reason, keyword and time range.
     * The page is turned into text, so page 3 becomes "3". Unlike the other methods, it also
     * constructs an Activity_logApi with the URL and the request body, and does so again with the
     * exception message if building the body fails.
     */
    public void GetAuthorizedStorePaidAndTakeOut_execute(String token, int page, String m_id, String m_as_id, String m_aspd_takeout_reason, String search_keyword, String start_datetime, String end_datetime) {

        String requestURL = UparkingConst.DOMAIN + "select_api/GetAuthorizedStorePaidAndTakeOut.php";

        try {
            AuthorizedStorePaidAndTakeOutRequestKey mAuthorizedStorePaidAndTakeOutRequestKey = new AuthorizedStorePaidAndTakeOutRequestKey();
            mAuthorizedStorePaidAndTakeOutRequestKey.setActivity("GET AUTHORIZED STORE PAID AND TAKE OUT");
            mAuthorizedStorePaidAndTakeOutRequestKey.setToken(token);
            mAuthorizedStorePaidAndTakeOutRequestKey.setPage(String.valueOf(page));
            // The page size is hard-coded as the string "50" here and in the other two listing
            // methods, so callers cannot choose it.
            mAuthorizedStorePaidAndTakeOutRequestKey.setPage_count(String.valueOf(50));
            mAuthorizedStorePaidAndTakeOutRequestKey.setM_id(m_id);
            mAuthorizedStorePaidAndTakeOutRequestKey.setM_as_id(m_as_id);
            mAuthorizedStorePaidAndTakeOutRequestKey.setM_aspd_takeout_reason(m_aspd_takeout_reason);
            mAuthorizedStorePaidAndTakeOutRequestKey.setSearch_keyword(search_keyword);
            mAuthorizedStorePaidAndTakeOutRequestKey.setStart_datetime(start_datetime);
            mAuthorizedStorePaidAndTakeOutRequestKey.setEnd_datetime(end_datetime);

            Gson gson = new Gson();
            String json = gson.toJson(mAuthorizedStorePaidAndTakeOutRequestKey);
            // The Gson output is parsed back into a JSONObject because JsonObjectRequest takes a
            // JSONObject body. A JSONException here skips the request entirely, and no listener
            // callback fires.
            JSONObject message_jsonObject = new JSONObject(json);

            // Built from the same JSONObject that is posted, so the logged body matches what the
            // server receives.
            new Activity_logApi(mContext, "\u6536\u6b3e/\u63d0\u9818 Request Key", "android log : " + requestURL, message_jsonObject.toString());

            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, requestURL, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The try guards only the listener call. If onCompleted throws, the
                            // same listener receives onError with the exception message, so a
                            // listener may see onCompleted and then onError for one reply.
                            try {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onError("", e.getMessage());
                                }
                                // Stack traces print only when UparkingConst.DEBUG returns true
                                // for this context.
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Both checks must pass before anything happens. With no listener the
                            // snackbar is skipped too, so a failure nobody listens for is silent.
                            if (mApiResponseListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                mApiResponseListener.onError("", error.getMessage());
                            }

                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(postReq);

        } catch (JSONException e) {
            // No request is sent on this path, so the listener gets neither onCompleted nor
            // onError. The failure goes only to Activity_logApi.
            new Activity_logApi(mContext, "\u6536\u6b3e/\u63d0\u9818 Request Key", "android log : " + e.getMessage(), "");
        }

    }

    /**
     * Posts a paged query carrying only the token, the page and the fixed page size of 50. Unlike
     * the first method, nothing goes to Activity_logApi, and a JSONException is only printed in
     * debug mode, with no request sent and no callback.
     */
    public void GetMemberProfit_execute(String token, int page) {

        String requestURL = UparkingConst.DOMAIN + "select_api/GetMemberProfitEarn.php";

        try {
            RequestKeyPojo mRequestKeyPojo = new RequestKeyPojo();
            mRequestKeyPojo.setActivity("GET MEMBER PROFIT EARN");
            mRequestKeyPojo.setToken(token);
            mRequestKeyPojo.setPage(String.valueOf(page));
            mRequestKeyPojo.setPage_count(String.valueOf(50));

            Gson gson = new Gson();
            String json = gson.toJson(mRequestKeyPojo);

            JSONObject message_jsonObject = new JSONObject(json);

            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, requestURL, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onError("", e.getMessage());
                                }
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mApiResponseListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                mApiResponseListener.onError("", error.getMessage());
                            }

                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(postReq);

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

    }

    /**
     * take_price is passed on as text without change, so a value such as "100" or "100.5" reaches
     * the server exactly as given, and no range check happens on this side.
     */
    public void TakeProfit_execute(String token, String take_price, String m_pfe_type) {

        String requestURL = UparkingConst.DOMAIN + "main_api/TakeProfitEarn.php";

        try {
            TakeProfitEarnRequestKey mTakeProfitEarnRequestKey = new TakeProfitEarnRequestKey();
            mTakeProfitEarnRequestKey.setActivity("TAKE PROFIT EARN");
            mTakeProfitEarnRequestKey.setToken(token);
            mTakeProfitEarnRequestKey.setM_pfe_type(m_pfe_type);
            mTakeProfitEarnRequestKey.setTake_price(take_price);

            Gson gson = new Gson();
            String json = gson.toJson(mTakeProfitEarnRequestKey);

            JSONObject message_jsonObject = new JSONObject(json);

            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, requestURL, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onError("", e.getMessage());
                                }
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mApiResponseListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                mApiResponseListener.onError("", error.getMessage());
                            }

                        }
                    });

            ((MainActivity) mContext).addToRequestQueue(postReq);

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts a paged query for one member with the store id and take-out reason fixed (empty and
     * 0), so callers cannot filter on those here. GetAuthorizedStorePaidAndTakeOut_execute takes
     * them as parameters.
     */
    public void authorizedStorePaid_execute(String token, int page, String member_id) {

        String requestURL = UparkingConst.DOMAIN + "select_api/GetAuthorizedStorePaid.php";

        try {
            AuthorizedStorePaidRequestKey mAuthorizedStorePaidRequestKey = new AuthorizedStorePaidRequestKey();
            mAuthorizedStorePaidRequestKey.setActivity("GET AUTHORIZED STORE PAID");
            mAuthorizedStorePaidRequestKey.setToken(token);
            mAuthorizedStorePaidRequestKey.setPage(String.valueOf(page));
            mAuthorizedStorePaidRequestKey.setPage_count(String.valueOf(50));
            mAuthorizedStorePaidRequestKey.setM_as_id("");
            mAuthorizedStorePaidRequestKey.setM_aspd_takeout_reason(0);
            mAuthorizedStorePaidRequestKey.setM_id(member_id);

            Gson gson = new Gson();
            String json = gson.toJson(mAuthorizedStorePaidRequestKey);

            JSONObject message_jsonObject = new JSONObject(json);

            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, requestURL, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onError("", e.getMessage());
                                }
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mApiResponseListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                mApiResponseListener.onError("", error.getMessage());
                            }

                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(postReq);

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts a take request for one store. Here price is an int, unlike the String take_price of
     * TakeProfit_execute, so only whole amounts can be sent through this method.
     */
    public void authorizedStoreTakeAuthorizedStorePaid_execute(String token, int price, String m_as_id) {

        String requestURL = UparkingConst.DOMAIN + "main_api/TakeAuthorizedStorePaid.php";

        try {
            TakeAuthorizedStorePaidRequestKey mTakeAuthorizedStorePaidRequestKey = new TakeAuthorizedStorePaidRequestKey();
            mTakeAuthorizedStorePaidRequestKey.setActivity("TAKE AUTHORIZED STORE PAID");
            mTakeAuthorizedStorePaidRequestKey.setToken(token);
            mTakeAuthorizedStorePaidRequestKey.setPrice(price);
            mTakeAuthorizedStorePaidRequestKey.setM_as_id(m_as_id);

            Gson gson = new Gson();
            String json = gson.toJson(mTakeAuthorizedStorePaidRequestKey);

            JSONObject message_jsonObject = new JSONObject(json);

            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, requestURL, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (mApiResponseListener != null) {
                                    mApiResponseListener.onError("", e.getMessage());
                                }
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mApiResponseListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                mApiResponseListener.onError("", error.getMessage());
                            }

                        }
                    });

            ((MainActivity) mContext).addToRequestQueue(postReq);

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Replaces the listener for this instance. Requests already queued report to the new listener,
     * because the callbacks read the field when the reply arrives.
     */
    public void setApiReponseListener(ApiResponseListener listener) {
        mApiResponseListener = listener;
    }

}
