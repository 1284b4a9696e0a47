/*
 * Fetches file log records from the server for a given file type and type id, posting a JSON body
 * through Volley. The reply or failure goes to the listener set with setApiReponseListener. The
 * request is queued through the hosting MainActivity only when a context was given; otherwise
 * nothing is sent and no callback fires.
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
//將資料餵進網絡請求的api，設定execute()方法
//要求要搜尋的資料，是一個jsonobjet，並且以post方式送出
////////////////////////////////////////////////////////////////////////////////////////////////
public class PhotoViewApi {
    private   String TAG ="PhotoViewApi";
    /**
     * Left at Java's default null by the constructor, so callbacks do nothing until
     * setApiReponseListener is called.
     */
    private ApiResponseListener listener;
    private Context mContext;

    public PhotoViewApi(Context context) {
        mContext = context;
    }


    /**
     * All four arguments are strings and go into the body unchanged, including fl_type, which
     * other classes send as an integer.
     */
    public void execute (String fl_type, String token, String fl_type_id, String Cmd){

        String data_url=UparkingConst.DOMAIN+"select_api/GetFileLog.php";

        JSONObject post_data = new JSONObject();
        try {
            post_data.put ("activity","GET FILE LOG");
            post_data.put ("token",token);
            post_data.put ("fl_type",fl_type);
            post_data.put ("fl_type_id",fl_type_id);
            post_data.put ("Cmd",Cmd);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                data_url, post_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) {
                        // Any exception from the listener's own onCompleted is caught below and
                        // reported through onError.
                        listener.onCompleted(response);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("", e.getMessage());
                    }
                    // Printed after the error has been reported, and only when UparkingConst.DEBUG
                    // is true for this context.
                    if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar needs the MainActivity context, and both steps need a registered
                // listener.
                if (listener != null&& mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("",error.getMessage());
                }
            }
        });

        // With a null context the request is dropped without any callback.
        if (mContext!=null) {
            ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
        }

    }


    //定義聽者
    public void setApiReponseListener (final ApiResponseListener apiListener) {
        this.listener = apiListener;
    }




}
