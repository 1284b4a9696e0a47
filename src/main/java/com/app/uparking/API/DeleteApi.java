/*
 * Posts four kinds of delete request (parking lot, parking space, booking log and file log) to
 * separate server scripts, each with its own ApiResponseListener field and setter. Each execute
 * method builds a JSON body holding an activity string, the token and one id, wraps it in a Volley
 * POST and hands it to the MainActivity's request queue. Success replies go to that method's
 * onCompleted, and Volley errors raise a snackbar and call onError. Because the listeners are
 * separate, one instance can run different deletes at once with each reply routed to its own
 * handler, while two calls of the same kind share one listener.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.DeleteBookingRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteApi {
    private String TAG = "DeleteApi";

    private Context mContext;

    /**
     * There is one listener per delete endpoint; each stays null until its setter is called, and
     * while it is null that endpoint's replies and errors go unreported.
     */
    private ApiResponseListener listener_DelParkingLot;
    private ApiResponseListener listener_DelParkingSpace;
    private ApiResponseListener listener_DelBookingLog;
    private ApiResponseListener listener_DelFileLog;

    /**
     * The listeners start as null; the context must be a MainActivity, because every execute
     * method casts it before queuing.
     */
    public DeleteApi(Context context) {
        mContext = context;
    }

    /*
    [DelParkingLot]
        activity = "DEL PARKING LOT"
        token
        m_plots_id
    * */
    public void executeDelParkingLot(String token, String m_plots_id) {
        // This method builds the body directly with JSONObject, while the other three go through
        // DeleteBookingRequestKey and Gson.
        String url = UparkingConst.DOMAIN + "main_api/DelParkingLot.php";

        JSONObject jsonBody = new JSONObject();
        // A JSONException here is only printed; the request is still built and sent with whatever
        // keys were added before it.
        try {
            jsonBody.put("activity", "DEL PARKING LOT");
            jsonBody.put("token", token);
            jsonBody.put("m_plots_id", m_plots_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try { // 成功
                            // Exceptions thrown from the listener's onCompleted are caught, passed
                            // to its onError, and then printed.
                            if (listener_DelParkingLot != null) {
                                listener_DelParkingLot.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener_DelParkingLot != null) {
                                listener_DelParkingLot.onError("", e.getMessage());
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are reported only when both a listener and a context exist; the snackbar
                // is shown on the MainActivity before onError runs.
                if (listener_DelParkingLot != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener_DelParkingLot.onError("", error.getMessage());
                }
            }
        });

        // With a null context nothing is queued, so no request is sent and no callback fires.
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }
    }

    /*
    [DelParkingSpace]
        activity = "DEL PARKING SPACE"
        token
        m_pk_id
    * */
    public void executeDelParkingSpace(String token, String m_pk_id) {
        String url = UparkingConst.DOMAIN + "main_api/DelParkingSpace.php";

        // Building the body, the request and the queue call all sit inside this try, so a
        // JSONException from parsing the Gson output means no request is sent and no listener is
        // called.
        try {
            // DeleteBookingRequestKey is shared by three delete calls; each sets the activity, the
            // token and only its own id field (m_pk_id here, m_bkl_id or fl_id in the others).
            DeleteBookingRequestKey requestKeyObj = new DeleteBookingRequestKey();
            requestKeyObj.setActivity("DEL PARKING SPACE");
            requestKeyObj.setToken(token);
            requestKeyObj.setM_pk_id(m_pk_id);
            // Gson turns the key object into a string, which is parsed back into a JSONObject
            // because JsonObjectRequest takes a JSONObject body; Gson skips null fields by
            // default, so id fields left unset stay out of the body while they are null.
            String requestKeyJsonObjStr = new Gson().toJson(requestKeyObj);
            JSONObject jsonBody = new JSONObject(requestKeyJsonObjStr);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try { // 成功
                                if (listener_DelParkingSpace != null) {
                                    listener_DelParkingSpace.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (listener_DelParkingSpace != null) {
                                    listener_DelParkingSpace.onError("", e.getMessage());
                                }
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener_DelParkingSpace != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener_DelParkingSpace.onError("", error.getMessage());
                    }
                }
            });

            if (mContext != null) {
                ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    [DelBookingLog]
        activity = "DEL BOOKING LOG"
        token
        m_bkl_id
    * */
    public void executeDelBookingLog(final String bookingLogId, String token) {
        // The booking log id comes before the token here, the reverse of the parameter order in
        // the other delete methods.
        String url = UparkingConst.DOMAIN + "main_api/DelBookingLog.php";

        try {
            DeleteBookingRequestKey requestKeyObj = new DeleteBookingRequestKey();
            requestKeyObj.setActivity("DEL BOOKING LOG");
            requestKeyObj.setToken(token);
            requestKeyObj.setM_bkl_id(bookingLogId);
            String requestKeyJsonObjStr = new Gson().toJson(requestKeyObj);
            JSONObject jsonBody = new JSONObject(requestKeyJsonObjStr);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A listener exception here goes to onError without a printed stack
                            // trace.
                            try {
                                if (listener_DelBookingLog != null) {
                                    listener_DelBookingLog.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (listener_DelBookingLog != null) {
                                    listener_DelBookingLog.onError("", e.getMessage());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener_DelBookingLog != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener_DelBookingLog.onError("", error.getMessage());
                    }
                }
            });

            if (mContext != null) {
                ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
    [DelFileLog]
        activity = "DEL FILE LOG"
        token
        fl_id
    * */
    public void executeDelFileLog(String token, String flId) {
        String url = UparkingConst.DOMAIN + "main_api/DelFileLog.php";

        try { // 轉 object

            DeleteBookingRequestKey requestKeyObj = new DeleteBookingRequestKey();
            requestKeyObj.setActivity("DEL FILE LOG");
            requestKeyObj.setToken(token);
            requestKeyObj.setFl_id(flId);
            String requestKeyJsonObjStr = new Gson().toJson(requestKeyObj);
            JSONObject jsonBody = new JSONObject(requestKeyJsonObjStr);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try { // 成功
                                if (listener_DelFileLog != null) {
                                    listener_DelFileLog.onCompleted(response);
                                }
                            } catch (Exception e) {
                                if (listener_DelFileLog != null) {
                                    listener_DelFileLog.onError("", e.getMessage());
                                }
                                // In this method stack traces print only when
                                // UparkingConst.DEBUG(mContext) returns true, both for listener
                                // exceptions and for a failed JSON parse.
                                if (UparkingConst.DEBUG(mContext)) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener_DelFileLog != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener_DelFileLog.onError("", error.getMessage());
                    }
                }
            });

            if (mContext != null) {
                ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
            }

        } catch (JSONException e) {
            if (UparkingConst.DEBUG(mContext)) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Each setter replaces the listener for one endpoint only, and passing null stops reports for
     * that endpoint. The field is read when the callback runs, so a listener set after the execute
     * call still gets the reply if it is set before the reply arrives.
     */
    public void setApiResponseListener_DelParkingLot(ApiResponseListener apiResponseListener) {
        this.listener_DelParkingLot = apiResponseListener;
    }

    public void setApiResponseListener_DelParkingSpace(ApiResponseListener apiResponseListener) {
        this.listener_DelParkingSpace = apiResponseListener;
    }

    public void setApiResponseListener_DelBookingLog(ApiResponseListener apiResponseListener) {
        this.listener_DelBookingLog = apiResponseListener;
    }

    public void setApiResponseListener_DelFileLog(ApiResponseListener apiResponseListener) {
        this.listener_DelFileLog = apiResponseListener;
    }
}
