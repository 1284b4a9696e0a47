/*
 * Talks to the parking server for parking-lot lookup, license-plate recognition and lot entry,
 * each sent as a Volley POST with a JSONObject body. Every method takes the same path: it builds
 * the body from a fixed activity label plus the caller's values, wraps it in a JsonObjectRequest
 * whose callbacks forward to the shared listener field, and hands it to the hosting MainActivity's
 * request queue. Register the listener with setApi_Listener; it is read when each reply comes in,
 * not when the request is made. Of the three request methods, only mParkingEntrance_execute checks
 * mContext for null before queueing.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////
//將資料餵進網絡請求的api
//要求要搜尋的資料，是一個jsonobjet，並且以post方式送出
////////////////////////////////////////////////////////////////////////////////////////////////
public class ParkingLotsApi {
    private   String TAG ="ParkingLotsApi";
    private SharedPreferences settings;
    private RequestQueue requestQueue;
    /**
     * Shared by all three request methods. It is null until setApi_Listener is called, and while
     * it is null every reply and error is dropped.
     */
    private ApiResponseListener listener;
    /**
     * Must be a MainActivity, because both queueing and error snackbars cast it to that type.
     */
    private Context mContext;

    public ParkingLotsApi(Context context) {
        mContext = context;
        listener =null;
    }


    // 取得300 301 302 停車場
    public void get300301302ParkingLots ( String token,
                                         String lng,
                                         String lat
                                         ){

        // Lot lookup goes to select_api, while the other two calls in this class post to main_api.
        String data_url=UparkingConst.DOMAIN+"select_api/Get300301302ParkingLots.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","GET 300 301 302 PARKING LOTS");
            post_data.put ("token",token);
            // is_admin is fixed at the integer 0 on every call and cannot be chosen by the caller.
            post_data.put ("is_admin",0);
            // lng and lat arrive as strings and are sent as JSON strings, unlike
            // ParkingEntranceOrExitApi, which sends its coordinates as numbers.
            post_data.put ("lng",lng);
            post_data.put ("lat",lat);

        } catch (JSONException e) {
            // The stack trace is printed only when UparkingConst.DEBUG is true for this context.
            // Either way the request is still built and sent with whichever keys were put before
            // the failure.
            if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }


        // Queued just below with no null check on mContext, so this method requires a non-null
        // MainActivity context or it throws NullPointerException.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Exceptions thrown by the caller's onCompleted land in this catch and are passed
                // back to the same listener as onError.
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
                // Shows a snackbar and reports the error only when a listener is registered;
                // otherwise the failure is ignored.
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

    }




    //定義聽者
    public void setApi_Listener (final ApiResponseListener apiListener) {
        // Replaces any earlier listener, and the new one also receives replies to requests already
        // queued.
        this.listener = apiListener;
    }




    //////////////////////////////////////////車牌辨識
    public void licensePlateRecognition (String token,
                                         String plots_id,
                                         String plate_number,
                                         String time
                                         ){

        // Posted under main_api, and like lot lookup it is queued without checking mContext.
        String data_url=UparkingConst.DOMAIN+"main_api/LicensePlateRecognition.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","LICENSE PLATE RECOGNITION");
            post_data.put ("token",token);
            post_data.put ("plots_id",plots_id);
            post_data.put ("plate_number",plate_number);
            // time is passed through as the caller's string, with no parsing or formatting here.
            post_data.put ("time",time);
            // file_path is always an empty JSON array, so this call carries the plate text and
            // time but no file paths.
            post_data.put ("file_path",new JSONArray());
            // fl_type, dv_type and dv_status are fixed integers on every call and are not taken
            // from the caller.
            post_data.put ("fl_type",11);
            post_data.put ("dv_type",7);
            post_data.put ("dv_status",1);
            post_data.put ("platform","Android" );

        } catch (JSONException e) {
            // The stack trace is printed only when debugging is on for this context, and the
            // request still goes out.
            if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // As above, the try covers the listener's own handling, so a failure there is
                    // reported through onError.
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

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

    }






    //////////////////////////////////////////停車場入場
    public void mParkingEntrance_execute (String token, int type, String time, String plate_number, String plots_id){

        // Uses the same entry endpoint and activity label as ParkingEntranceOrExitApi, but
        // identifies the lot by plots_id, plate_number and time instead of coordinates and an
        // address.
        String data_url=UparkingConst.DOMAIN+"main_api/ParkingEntrance.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","PARKING ENTRANCE");
            post_data.put ("token",token);
            post_data.put ("type",type);
            post_data.put ("time",time);
            post_data.put ("plots_id",plots_id);
            post_data.put ("plate_number",plate_number);
            post_data.put ("platform","Android" );

        } catch (JSONException e) {
            // Unlike the other two methods here, this stack trace is printed whether or not
            // debugging is on.
            e.printStackTrace();
        }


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

        // The only method in this class that skips queueing when there is no context, in which
        // case no callback ever fires.
        if (mContext!=null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }

    }




}
