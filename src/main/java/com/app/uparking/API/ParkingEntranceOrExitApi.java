/*
 * Sends parking entry and exit events to the server as JSON POST bodies through Volley, and
 * reports the results to one ApiResponseListener. Each method builds a JSONObject that holds a
 * fixed activity label, the "Android" platform marker and the caller's values. It wraps that body
 * in a JsonObjectRequest whose callbacks forward to the listener field, then queues it through the
 * hosting MainActivity. The listener is read when each reply arrives, so it can be set after a
 * call but before the reply. While it is null, successes and failures are dropped.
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
//將資料餵進網絡請求的api，以post方式送出
////////////////////////////////////////////////////////////////////////////////////////////////
public class ParkingEntranceOrExitApi {
    private   String TAG ="ParkingEntranceOrExitApi";
    /**
     * Single callback target shared by both request methods. It stays null until
     * setApiReponseListener is called, and each callback reads the field when the reply arrives,
     * so the most recently set listener receives replies even for requests already in flight.
     */
    private ApiResponseListener listener;
    /**
     * Host context. Both casts below treat it as MainActivity, so any other Context type throws
     * ClassCastException when a request is queued or an error comes back.
     */
    private Context mContext;

    public ParkingEntranceOrExitApi(Context context) {
        mContext = context;
        listener =null;
    }


    //入場時送出
    public void mParkingEntrance_execute (String token,
                                           double lng,
                                           double lat ,
                                           String vehicle_id,
                                           String parkingLotCityArea,
                                           String parkingLotAddress,
                                           int type
                                           ){

        // The path is appended directly to UparkingConst.DOMAIN with no separator, so DOMAIN must
        // already end with a slash.
        String data_url=UparkingConst.DOMAIN+"main_api/ParkingEntrance.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","PARKING ENTRANCE");
            post_data.put ("token",token);
            post_data.put ("vehicle_id",vehicle_id);
            post_data.put ("parkingLotCityArea",parkingLotCityArea);
            post_data.put ("parkingLotAddress",parkingLotAddress);
            // Coordinates go in as JSON numbers. If a NaN or infinite double is passed, org.json
            // throws JSONException here, which skips the remaining puts (type, platform), but the
            // request below is still sent with the partial body.
            post_data.put ("nspl_lng",lng);
            post_data.put ("nspl_lat",lat);
            post_data.put ("type",type );
            post_data.put ("platform","Android" );


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // POSTs post_data as the JSON body, and Volley calls exactly one of the two listeners
        // below for each request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The try also wraps the caller's own onCompleted, so an exception thrown while
                // the listener handles the reply is caught here and reported back to that same
                // listener through onError.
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
                // The snackbar and the onError call both need a listener, so with no listener
                // registered a network failure is neither shown nor reported.
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        // Without a context the request is built but never queued, so neither callback ever fires.
        if (mContext!=null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }

    }




    //離場時送出
    public void mParkingExit_execute (String token,
                                      String transNo
    ){

        // Exit calls identify the parking session by transNo alone. sourceID is a fixed value sent
        // on every exit call, not a parameter.
        String data_url=UparkingConst.DOMAIN+"main_api/ParkingExit.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","PARKING EXIT");
            post_data.put ("token",token);
            post_data.put ("sourceID","s4c");
            post_data.put ("transNo",transNo );
            post_data.put ("platform","Android" );


        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // As in the entry call, this try also catches exceptions thrown inside the
                // listener's onCompleted and turns them into onError.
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
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        // Same rule as the entry call: with a null context nothing is sent and no callback runs.
        if (mContext!=null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }

    }






    //定義聽者
    public void setApiReponseListener (final ApiResponseListener apiListener) {
        // Replaces any earlier listener. Passing null silences the callbacks of requests that are
        // already queued as well.
        this.listener = apiListener;
    }




}
