/*
 * Fetches a page of the member's payment records in two ways. execute posts to GetMemberPaid.php
 * with twenty records per page through MainActivity's Volley queue. execute_GetMemberPaidV2 posts
 * to GetMemberPaid_v2.php with ten per page through the RxJava-wrapped VolleyX queue, observed on
 * the main thread. Both build the body by serialising RequestKeyPojo with Gson and parsing it back
 * into a JSONObject, and both send the raw JSON reply to the listener set through
 * setApiReponseListener. The constructor calls VolleyX.init, which only the V2 path uses.
 */
package com.app.uparking.API;

import RxJava.JSONObjectRequest;
import RxJava.VolleyX;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.RequestKeyPojo;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberPaidApi {
    private String TAG = "GetMemberPaidApi";
    private Context mContext;
    private ApiResponseListener listener;

    public GetMemberPaidApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
        VolleyX.init(mContext);
    }

    public void setApiReponseListener(ApiResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the MainActivity queue, so the Context must be a MainActivity. The queueing call has no
     * null check.
     */
    public void execute(String token_id, int page) {

        String url = UparkingConst.DOMAIN + "select_api/GetMemberPaid.php";
        try {
            RequestKeyPojo requestKeyPojo = new RequestKeyPojo();
            requestKeyPojo.setActivity("GET MEMBER PAID");
            requestKeyPojo.setToken(token_id);
            requestKeyPojo.setPage(String.valueOf(page));
            // The page size here is 20, while the V2 call uses 10. Changing either one shifts
            // which records a given page number returns.
            requestKeyPojo.setPage_count(String.valueOf(20));
            Gson gson = new Gson();
            String jsonreq = gson.toJson(requestKeyPojo);
            JSONObject orgjson = new JSONObject(jsonreq);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, url, orgjson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (listener != null)
                                    listener.onCompleted(response);
                            } catch (Exception e) {
                                // A listener exception is reported to onError only in debug
                                // builds. In other builds it is swallowed and the caller gets no
                                // callback.
                                if (UparkingConst.DEBUG(mContext)) {
                                    if (listener != null) {
                                        listener.onError("", e.getMessage());
                                    }
                                }

                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors show a snackbar and reach onError only when both a listener
                    // and a context exist.
                    if (listener != null && mContext != null) {
                        ((MainActivity) mContext).errorSnackbar(error.getMessage());
                        listener.onError("", error.getMessage());
                    }
                }
            });
            ((MainActivity) mContext).addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {
            // If parsing the Gson output fails, the method stops before any request is queued.
            e.printStackTrace();
        }
    }


    /**
     * Uses the same activity label as execute but a different endpoint and page size. Its results
     * arrive on the main thread through the Observer below.
     */
    public void execute_GetMemberPaidV2(String token_id, int page) {

        String url = UparkingConst.DOMAIN + "select_api/GetMemberPaid_v2.php";

        try {
            RequestKeyPojo requestKeyPojo = new RequestKeyPojo();
            requestKeyPojo.setActivity("GET MEMBER PAID");
            requestKeyPojo.setToken(token_id);
            requestKeyPojo.setPage(String.valueOf(page));
            // For example, page 1 gives "page":"1" and "page_count":"10".
            requestKeyPojo.setPage_count(String.valueOf(10));
            Gson gson = new Gson();
            String jsonreq = gson.toJson(requestKeyPojo);
            JSONObject orgjson = new JSONObject(jsonreq);

            // No listeners are passed to the request, so this method sees the outcome only through
            // the Observer below.
            JSONObjectRequest jsObjRequest = new JSONObjectRequest(Method.POST, url, orgjson, null, null);

            VolleyX.from(jsObjRequest)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }
                        @Override
                        public void onNext(@NonNull JSONObject response) {
                            try {
                                if (listener != null)
                                    listener.onCompleted(response);
                            } catch (Exception e) {
                                // A listener exception goes back to its onError with an empty code
                                // in every build, and the stack trace is added only in debug
                                // builds.
                                if (listener != null)
                                    listener.onError("", e.getMessage());

                                if (UparkingConst.DEBUG(mContext))
                                    e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable thr) {
                            // Failures reach onError with an empty code, and unlike execute no
                            // snackbar is shown.
                            if (listener != null)
                                listener.onError("", thr.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // The request is queued only after the Observer is subscribed, and it uses VolleyX's
            // queue, not MainActivity's.
            VolleyX.addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {
            // If JSON parsing fails, neither the subscription nor the queueing happens.
            e.printStackTrace();
        }
    }

}
