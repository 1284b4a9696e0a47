/*
 * Sends parking requests to the server. Each *_execute method builds a JSON body, wraps it in a
 * Volley POST JsonObjectRequest to a PHP endpoint under UparkingConst.DOMAIN, and hands it to
 * addToRequestQueue. Replies come back through the one ApiResponseListener stored on the instance,
 * so setApiResponseListener has to be called before a reply arrives or that reply is dropped. All
 * instances share one static Volley queue, built lazily from the Context of whichever instance
 * first sends a request, and every request gets the same retry policy with caching turned off.
 */
package com.app.uparking.AndroidAuto.AndroidAutoAPI;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.GovPksData.GovPksRequest;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAutoApi {

    private String TAG = "AndroiAutoApi";
    private Context mContext = null;
    /**
     * One listener per instance, read when each response arrives rather than when the request is
     * sent. Several requests in flight on one instance all report to it, and the callback alone
     * cannot tell them apart.
     */
    private ApiResponseListener listener;
    /**
     * Static, so every AndroidAutoApi enqueues into the same queue. It stays null until
     * getRequestQueue first runs.
     */
    private static com.android.volley.RequestQueue requestQueue = null;

    /**
     * The listener starts null, so every response and error is silently discarded until
     * setApiResponseListener is called.
     */
    public AndroidAutoApi(Context ctx) {
        mContext = ctx;
        listener = null;
    }

    /**
     * 預定進場（停車場內車位）
     */
    public void BookingParkingBeida_execute(final String token, final String parking_lot_id, final String vehicle_id, final String estimate, final String in_or_out, final String parking_space_id) {
        // The URL is rebuilt from UparkingConst.DOMAIN on each call, so changing that field at
        // runtime redirects this and every other endpoint in the class.
        String URL = UparkingConst.DOMAIN + "main_api/" + "BookingParkingBeida.php";
        JSONObject jsonBody = new JSONObject();

        // JSONObject.put only throws here for a null key or a non-finite number, so with these
        // string values the catch just logs and the body keeps whatever keys were already put.
        try {
            jsonBody.put("activity", "BOOKING PARKING BEIDA");
            jsonBody.put("token", token);
            // Both booking calls send push_offset as this same fixed string.
            jsonBody.put("push_offset", "-15 min");
            jsonBody.put("parking_lot_id", parking_lot_id);
            jsonBody.put("vehicle_id", vehicle_id);
            jsonBody.put("estimate", estimate);
            jsonBody.put("in_or_out", in_or_out);
            jsonBody.put("parking_space_id", parking_space_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest
                (Request.Method.POST, URL, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Exceptions thrown inside the listener's own onCompleted are
                                    // caught here and re-reported through onError with an empty
                                    // title, so a callback failure does not escape into Volley's
                                    // delivery thread.
                                    if(listener!=null) listener.onCompleted(response);
                                } catch (Exception ex) {
                                    if (listener != null) listener.onError("", ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures pass Volley's own message on with an
                                // empty title. Nothing is reported when the listener is unset.
                                if (listener != null && mContext != null) {
                                    listener.onError("", error.getMessage());
                                }
                            }
                        }
                );
        addToRequestQueue(req);
    }

    /**
     * 預定進場（車位）
     */

    public void BookingParkingWhenAppear_execute(final String token, final String parking_space_id, final String vehicle_id, final String estimate) {
        String URL = UparkingConst.DOMAIN + "main_api/" + "BookingParkingWhenAppear.php";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "BOOKING PARKING WHEN APPEAR");
            jsonBody.put("token", token);
            jsonBody.put("push_offset", "-15 min");
            jsonBody.put("parking_space_id", parking_space_id);
            jsonBody.put("vehicle_id", vehicle_id);
            jsonBody.put("estimate", estimate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest
                (Request.Method.POST, URL, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if(listener!=null) listener.onCompleted(response);
                                } catch (Exception ex) {
                                    if (listener != null) listener.onError("", ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null && mContext != null) {
                                    // Unlike the other calls, this failure path ignores Volley's
                                    // text and always sends a fixed network-problem title and
                                    // message.
                                    listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");
                                }
                            }
                        });
        addToRequestQueue(req);
    }

    /**
     * //取得車位資訊
     */
    public void GetParkingSpacesOfAParkingLot_execute(final String token, final String ParkingLotID,final String GoogleMapLatLng) {
            String URL = UparkingConst.DOMAIN + "select_api/" + "GetParkingSpacesOfAParkingLot.php";
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("activity", "GET PARKING SPACES OF A PARKING LOT");
                jsonBody.put("token", token);
                // The lot id is sent under the m_plots_id key.
                jsonBody.put("m_plots_id", ParkingLotID);
            } catch (JSONException e) {
                if (listener != null && mContext != null) {
                    listener.onError("", e.getMessage());
                }
            }

            JsonObjectRequest req = new JsonObjectRequest
                    (Request.Method.POST, URL, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if(listener!=null) listener.onCompleted(jsonObject);
                                    } catch (Exception ex) {
                                        if (listener != null && mContext != null) {
                                            listener.onError("", ex.getMessage());
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if(listener!=null && mContext!=null)
                                        listener.onError("", error.getMessage());
                                }
                            });
            addToRequestQueue(req);
    }

    /**
     * //取得公有停車場資訊
     */

    public void GovGpsSearch_execute(final String token, final int min_distance, final int max_distance, final double m_pk_lng, final double m_pk_lat, final String max_answer) {
        // The signature takes longitude before latitude. Both are sent as JSON numbers, the two
        // distances as ints, and max_answer as a string.
        String URL = UparkingConst.DOMAIN + "main_api/" + "GovGpsSearch.php";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("activity", "GOV GPS SEARCH");
            jsonBody.put("token", token);
            jsonBody.put("latitude", m_pk_lat);
            jsonBody.put("longitude", m_pk_lng);
            jsonBody.put("min_distance", min_distance);
            jsonBody.put("max_distance", max_distance);
            jsonBody.put("max_answer", max_answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest
                (Request.Method.POST, URL, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                    try {
                                        // A successful reply is handed over whole; picking the
                                        // lots out of it is left to the listener.
                                        if(listener!=null) listener.onCompleted(jsonObject);
                                    } catch (Exception ex) {
                                        if (listener != null)
                                            listener.onError("", ex.getMessage());
                                    }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null && mContext != null) {
                                    listener.onError("", error.getMessage());
                                }
                            }
                        });
        addToRequestQueue(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier after each failed
        // attempt. With 30000 ms, 2 retries and multiplier 1, a request that keeps timing out gets
        // three tries at 30000, 60000 and 120000 ms before onErrorResponse fires.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                2,
                1));
        // Caching is off, so a repeated search is sent to the server instead of being answered
        // from Volley's cache.
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * Created on the first request and shared by every AndroidAutoApi. mContext must be
     * non-null by then.
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is used so that the long-lived static queue holds the
            // application rather than the Context passed to this instance.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    public void mParkingSpace_execute(final String token,double PoiLat,double PoiLng,final String ve_id,final List<String> m_pk_id_array){
        // This search sends the vehicle id and a list of parking ids along with the point.
        String URL = UparkingConst.DOMAIN+"main_api/"+"ParkingSpaceGpsSearch_simple_v3.php";
        GovPksRequest govPksRequest = new GovPksRequest();
        govPksRequest.setActivity("PARKING SPACE GPS SEARCH");
        govPksRequest.setToken(token);
        govPksRequest.setM_pk_lat(PoiLat);
        govPksRequest.setM_pk_lng(PoiLng);
        govPksRequest.setM_ve_id(ve_id);
        // The search radius is fixed at 2000 here rather than taken from a parameter.
        govPksRequest.setMax_distance(2000);
        govPksRequest.setM_pk_id_array(m_pk_id_array);

        // The request object is serialized with Gson and re-parsed into a JSONObject because
        // JsonObjectRequest takes a JSONObject. The keys are whatever names Gson maps
        // GovPksRequest's fields to.
        String json = new Gson().toJson(govPksRequest);
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest
                (Request.Method.POST, URL, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if (listener != null) listener.onCompleted(jsonObject);
                                } catch (Exception ex) {
                                    if (listener != null)
                                        listener.onError("", ex.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null && mContext != null) {
                                    listener.onError("", error.getMessage());
                                }
                            }
                        });
        addToRequestQueue(req);
    }

    /**
     * Replaces the single listener. Requests already in flight will report to the new one, because
     * callbacks read the field only when they fire.
     */
    public void setApiResponseListener(ApiResponseListener listener) {
        this.listener=listener;
    }
}
