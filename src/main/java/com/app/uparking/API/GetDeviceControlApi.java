/*
 * Sends one device-control command for a booking to DeviceControl.php and passes the server's JSON
 * answer to the listener registered with setApiReponseListener. The request is queued on the
 * MainActivity given as Context. Network failures show a snackbar and reach onError with Volley's
 * message.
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

public class GetDeviceControlApi {
    private Context mContext;

    private ApiResponseListener listener;

    public GetDeviceControlApi(Context m)
    {
        mContext=m;
        listener=null;
    }

    /**
     * All identifiers are forwarded as strings, and the method adds is_done "1" itself, so every
     * call sends the same completion flag.
     */
    public void execute(String token, String dv_type_id, String dv_type, String m_bkl_id, String dv_id) //執行裝置控制
    {
        String url = UparkingConst.DOMAIN+"main_api/DeviceControl.php";

        JSONObject jsonBody= new JSONObject();
         // A failed put is only printed; the request still goes out with the fields added before
         // the failure.
         try {

            jsonBody.put("activity","DEVICE CONTROL");
            jsonBody.put("token",token);
            jsonBody.put("dv_type_id",dv_type_id);
            jsonBody.put("is_done","1");
            jsonBody.put("dv_type",dv_type);
            jsonBody.put("m_bkl_id",m_bkl_id);
            jsonBody.put("dv_id",dv_id);


        }catch(JSONException ex) {

             ex.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (listener != null)
                                listener.onCompleted(response);

                        } catch (Exception e) {
                            // An exception from onCompleted is caught and sent to onError with its
                            // message, so it never propagates into Volley.
                            if (listener != null)
                                listener.onError("", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null&&mContext!=null)
                        {
                            ((MainActivity)mContext).errorSnackbar(volleyError.getMessage());
                            listener.onError("",volleyError.getMessage());
                        }
                    }
                }
        );

        // Queueing requires the context to be the MainActivity; with a null context the request is
        // dropped silently.
        if(mContext!=null)
            ((MainActivity)mContext).addToRequestQueue(jsonObjectRequest);
    }

    public void setApiReponseListener(ApiResponseListener listener)
    {
        this.listener=listener;
    }

}
