/*
 * Calls the Google Geocoding web service in both directions, asking for Traditional Chinese
 * (zh-TW) results. execute turns a "lat,lng" string into addresses, and executeGetAddress turns an
 * address into coordinates. Both read the Maps API key from the app manifest's meta-data, build a
 * GET URL and queue a Volley request on the hosting MainActivity. When the service answers with
 * status OK, the results array is converted with Gson into a list of Result objects for the
 * listener set via setApiReponseListener. Any other status reaches the listener as an error, and
 * transport failures show a snackbar before calling onError.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.API.AddressInfo.Result;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetAddressInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressInfoApi {
    private String TAG = "GetAddressInfoApi";
    private SharedPreferences settings;
    private Context mContext;

    private ApiResponseListener_GetAddressInfo listener;

    public GetAddressInfoApi(Context m) {
        mContext = m;
        listener = null;
    }

    /**
     * latlng is appended without encoding, so it must already be URL-safe, for example
     * "25.0330,121.5654".
     */
    public void execute(String latlng) //呼叫Google Map API
    {

        // This keyless URL is used only if the package lookup below throws NameNotFoundException;
        // otherwise it is replaced by the URL that carries the key.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?language=zh-TW&latlng=" + latlng;
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            // The key comes from the application's meta-data entry com.google.android.geo.API_KEY,
            // which is why GET_META_DATA is requested.
            ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            String key = bundle.getString("com.google.android.geo.API_KEY");

            url = "https://maps.googleapis.com/maps/api/geocode/json?key=" + key + "&language=zh-TW&latlng=" + latlng;

        } catch (PackageManager.NameNotFoundException e) {
            if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }

        // An empty JSONObject is passed as the body of a GET request; the whole query lives in the
        // URL.
        JSONObject jsonBody = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The Geocoding service reports lookup failures in the status field of
                            // an otherwise successful HTTP reply, so this check is what separates
                            // results from answers such as ZERO_RESULTS.
                            if (response.getString("status").equals("OK")) {
                                // Gson maps each element of results onto a Result; the anonymous
                                // TypeToken subclass supplies the generic list type that erasure
                                // would otherwise lose.
                                ArrayList<Result> resultArray
                                        = new Gson()
                                        .fromJson(
                                                response.getString("results"),
                                                new TypeToken<ArrayList<Result>>() {
                                                }.getType()
                                        );


                                try {

                                    if (listener != null)
                                        listener.onCompleted(resultArray);

                                } catch (Exception e) {
                                    if (listener != null)
                                        listener.onError("", e.getMessage());
                                }
                            } else {
                                // A status other than OK goes to onError with the title "status"
                                // and the status text, for example onError("status",
                                // "ZERO_RESULTS").
                                if (listener != null)
                                    listener.onError("status", response.getString("status"));

                                return;
                            }


                        } catch (JSONException ex) {
                            // A missing status or results key lands here and is logged only in
                            // debug builds; the listener is not called, so a callback is not
                            // guaranteed for every request.
                            if (UparkingConst.DEBUG(mContext))
                                ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null && mContext != null) {

                            ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                            listener.onError("", volleyError.getMessage());
                        }
                    }
                }
        );

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Forward lookup: same flow and callbacks as execute, but the address is URL-encoded before it
     * is appended to the query.
     */
    public void executeGetAddress(String address)  { //由地址查經緯度
        // Encoding turns spaces and non-ASCII characters into percent escapes, for example "A B"
        // becomes "A%20B", so the address cannot break the query string; both URL variants below
        // use the encoded value.
        address = Uri.encode(address);

        String url = "https://maps.googleapis.com/maps/api/geocode/json?language=zh-TW&address=" + address;
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            String key = bundle.getString("com.google.android.geo.API_KEY");

            url = "https://maps.googleapis.com/maps/api/geocode/json?key=" + key + "&language=zh-TW&address=" + address;

        } catch (PackageManager.NameNotFoundException e) {
            if (UparkingConst.DEBUG(mContext)) e.printStackTrace();
        }

        JSONObject jsonBody = new JSONObject();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("status").equals("OK")) {
                                ArrayList<Result> resultArray = new Gson().fromJson(response.getString("results"), new TypeToken<ArrayList<Result>>() {}.getType());
                                try {

                                    if (listener != null)
                                        listener.onCompleted(resultArray);

                                } catch (Exception e) {
                                    if (listener != null)
                                        listener.onError("", e.getMessage());
                                }
                            } else {
                                // This branch has no return, unlike the one in execute, but it is
                                // the last statement of the handler, so the effect is the same.
                                if (listener != null)
                                    listener.onError("status", response.getString("status"));

                            }

                        } catch (JSONException ex) {
                            if (UparkingConst.DEBUG(mContext))
                                ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null && mContext != null) {

                            ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                            listener.onError("", volleyError.getMessage());
                        }
                    }
                }
        );

        ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Both lookups share this listener, so when execute and executeGetAddress overlap, the
     * delivered list carries no marker of which request produced it.
     */
    public void setApiReponseListener(ApiResponseListener_GetAddressInfo listener) {
        this.listener = listener;
    }

}
