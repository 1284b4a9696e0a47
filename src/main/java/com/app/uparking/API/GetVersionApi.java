/*
 * Checks versions against the server. execute posts the device type to the version endpoint, and
 * executeDB GETs a JSON file describing the mobile database version. Unlike the classes here that
 * use MainActivity, this one owns a Volley queue created lazily from the context, so any Context
 * works. Both requests give the raw reply to one listener, and neither shows a snackbar. execute
 * overwrites UparkingConst.DOMAIN, which executeDB and the other classes here read when building
 * their URL, so calling it changes where later requests go.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionApi {
    private String TAG = "GetVersionApi";
    private Context mContext;
    private ApiResponseListener listener;

    /**
     * One queue per instance, made on the first getRequestQueue call, so two instances create two
     * queues.
     */
    private RequestQueue requestQueue;

    public GetVersionApi(Context context) {
        mContext = context;
        this.listener = null;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // A 30 second first timeout, 2 retries and a backoff multiplier of 1. Volley adds timeout
        // times multiplier after each failure, so the three attempts wait 30 s, 60 s and then 120
        // s before the error callback fires.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1f));
        // Caching is off, so each call reaches the server instead of reusing a stored earlier
        // reply.
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public void execute() {
        // The version check resets the shared domain to a fixed address
        UparkingConst.DOMAIN = "https://api.service.example/api/";
        // Because DOMAIN has just been set, this URL never depends on any earlier value of it.
        String Url = UparkingConst.DOMAIN + "select_api/GetVersion.php";
        JSONObject object = new JSONObject();

        try {
            object.put("activity", "GET VERSION");
            object.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener!= null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener!=null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener!=null) {
                    // The listener hears about network errors only when a context is held.
                    if(mContext != null) {
                        listener.onError("", error.getMessage());
                    }
                }
            }
        });

        addToRequestQueue(jsonObjReq);
    }

    public void executeDB() {
        // DOMAIN is read at call time, so the URL depends on whatever execute or another caller
        // last stored in it.
        String Url = UparkingConst.DOMAIN + "mobiledb/db_version.json";

        // Any DOMAIN containing preview_api is set aside, so in that case the file always comes
        // from the domain in the api_domain string resource.
        if(Url.contains("preview_api")) {
            Url = mContext.getResources().getString(R.string.api_domain) + "mobiledb/db_version.json";
        }

        JSONObject object = new JSONObject();

        // A GET carrying an empty JSON object; the reply is passed on unparsed.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener!= null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener!=null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener!=null) {
                    if(mContext != null) {
                        listener.onError("", error.getMessage());
                    }
                }
            }
        });

        addToRequestQueue(jsonObjReq);
    }

    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            // Requires a non-null context, and the queue keeps the context given to the
            // constructor.
            requestQueue = Volley.newRequestQueue(mContext);
        }

        return requestQueue;
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }
}
