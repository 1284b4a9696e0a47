/*
 * Loads and edits a member's parking-space data on the server: the paged space details, the
 * member's devices, the paged pricing list, and pricing deletion. Each method builds a JSON body
 * and posts it with Volley. Deletion builds its body from a DelParkingData object through Gson;
 * the other methods fill the body by hand. Every reply or failure is forwarded to the single
 * listener field set through setApiReponseListener. Requests go into the hosting MainActivity's
 * queue, and that activity also shows a snackbar on network errors. None of the methods checks
 * mContext for null before queueing, so it must be a live MainActivity.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.DelParkingData;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////
//將資料餵進網絡請求的api，設定execute()方法
//要求要搜尋的資料，是一個jsonobjet，並且以post方式送出
////////////////////////////////////////////////////////////////////////////////////////////////
public class ParkingSpaceDetailApi {
    private   String TAG ="ParkingSpaceDetailApi";
    /**
     * Shared by all four request methods and read when each reply arrives. While it is null,
     * results and errors are dropped.
     */
    private ApiResponseListener listener;
    /**
     * Cast to MainActivity both for queueing and for error snackbars.
     */
    private Context mContext;

    public ParkingSpaceDetailApi(Context context) {
        mContext = context;
        listener =null;
    }


    /**
     * Paged query for the member's spaces. page and page_count are sent as JSON numbers, while the
     * flag arguments is_only_parkinglot, is_only_device and with_white_black_list_data are sent as
     * strings exactly as given.
     */
    public void execute (String token,
                         String member_id,
                         String is_only_parkinglot,
                         String search_keyword,
                         int page,
                         int page_count,
                         String is_only_device,
                         String with_white_black_list_data ){

        String data_url=UparkingConst.DOMAIN+"select_api/GetMemberParkingSpaceDetail_v2.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","GET MEMBER PARKING SPACE");
            post_data.put ("token",token);
            post_data.put ("member_id",member_id);
            // is_appear, competence and is_display_empty are fixed string values on every call,
            // not parameters.
            post_data.put ("is_appear","0");
            post_data.put ("competence","3");
            post_data.put ("is_display_empty","1" );
            post_data.put ("is_only_parkinglot",is_only_parkinglot);
            // If search_keyword is null, org.json's put removes the key instead of storing it, so
            // the body simply has no search_keyword field.
            post_data.put ("search_keyword",search_keyword);
            post_data.put ("page",page);
            post_data.put ("is_only_device",is_only_device );
            post_data.put ("page_count",page_count);
            post_data.put ("with_white_black_list_data",with_white_black_list_data );
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Also catches exceptions thrown inside the listener's onCompleted and reports
                // them back through onError.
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
                // Without a registered listener the failure is neither shown nor reported.
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Takes no member_id, unlike execute: the body holds only the activity label and the token.
     */
    public void execute_v2 (String token ) {

        String data_url = UparkingConst.DOMAIN + "select_api/GetMemberDevice.php";

        JSONObject post_data = new JSONObject ();
        try {
            post_data.put ( "activity", "GET MEMBER DEVICE" );
            post_data.put ( "token", token );
        } catch (JSONException e) {
            e.printStackTrace ();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest ( Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject> () {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same pattern as execute: the listener's own exceptions come back to it
                    // through onError.
                    if (listener != null) {
                        listener.onCompleted ( response );
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError ( "", e.getMessage () );
                    }

                }

            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar ( error.getMessage () );
                    listener.onError ( "", error.getMessage () );
                }
            }
        } );

        ((MainActivity) mContext).addToRequestQueue ( jsonObjectRequest );

    }


    //刪除定價
    public void deletePricing(DelParkingData data){
        // Deletion posts to main_api, while the three read calls in this class use select_api.
        String data_url=UparkingConst.DOMAIN+"main_api/DelParkingPrice.php";
        // Gson serializes every DelParkingData field into a JSON string, leaving out null fields
        // by default. The string is then re-parsed into a JSONObject so that Volley can send it as
        // the body.
        String request_json_data = new Gson().toJson(data);
        try {
            // The request is built and queued inside this try, so if parsing fails the catch below
            // skips the whole request and the listener gets no callback at all.
            JSONObject post_data = new JSONObject(request_json_data);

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

            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            // Reached only on a parse failure. The failure is printed and nothing else happens.
            e.printStackTrace();
        }
    }


    //取得停車場定價
    public void getParkingPricingExecute (String token, String space_id, int page, int page_count){

        // Paged like execute, with page and page_count sent as JSON numbers.
        String data_url = UparkingConst.DOMAIN + "select_api/GetParkingPrice_v2.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put("activity", "GET PARKING PRICE");
            post_data.put("token", token);
            // space_id passes through as a string, unchanged.
            post_data.put("space_id",space_id);
            post_data.put("page", page);
            post_data.put("page_count", page_count);
        } catch (JSONException e) {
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
                // Same rule as the other error handlers: a snackbar and onError only when a
                // listener is set.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

    }



    //定義聽者
    public void setApiReponseListener (final ApiResponseListener apiListener) {
        // Replaces any earlier listener for every method in this class, including requests already
        // in flight.
        this.listener = apiListener;
    }




}
