/*
 * Requests one page of the member's bonus-point records, ten per page, through an RxJava-wrapped
 * Volley request instead of MainActivity's queue. The body is built by serialising a
 * RequestKeyPojo with Gson and parsing the result back into a JSONObject. The network work is
 * subscribed on the io scheduler and observed on the main thread, so the listener set through
 * setApiReponseListener is called on the UI thread. The constructor calls VolleyX.init with the
 * given Context, so each instance prepares VolleyX before execute can be used.
 */
package com.app.uparking.API;

import RxJava.JSONObjectRequest;
import RxJava.VolleyX;

import android.content.Context;

import com.android.volley.Request.Method;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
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

public class GetMemberBonusPointApi {
    private String TAG="GetMemberBonusPointApi";
    private Context mContext;
    private ApiResponseListener listener;

    public GetMemberBonusPointApi(Context mContext){
        this.mContext=mContext;
        this.listener=null;
        VolleyX.init(mContext);
    }
    public void setApiReponseListener(ApiResponseListener listener){
        this.listener=listener;
    }

    /**
     * Page values are sent as strings. For example, page 2 gives "page":"2" with
     * "page_count":"10".
     */
    public void execute(String token_id,int page) {

        String url = UparkingConst.DOMAIN + "select_api/GetMemberBonusPoint.php";

        try {
            RequestKeyPojo requestKeyPojo = new RequestKeyPojo();
            requestKeyPojo.setActivity("GET MEMBER BONUS POINT");
            requestKeyPojo.setToken(token_id);
            requestKeyPojo.setPage(String.valueOf(page));
            requestKeyPojo.setPage_count(String.valueOf(10));
            Gson gson = new Gson();
            String jsonreq = gson.toJson(requestKeyPojo);
            JSONObject orgjson = new JSONObject(jsonreq);
            // No listeners are passed to the request itself, so this method sees the outcome only
            // through the Observer subscribed below.
            JSONObjectRequest jsObjRequest = new JSONObjectRequest(Method.POST,url,orgjson,null, null);

            // The subscription is set up first, and the request is added to the queue only at the
            // end of the method.
            VolleyX.from(jsObjRequest)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }
                        @Override
                        public void onNext(@NonNull JSONObject response) {
                            try {
                                if(listener!=null)
                                    listener.onCompleted(response);
                            }catch (Exception e){
                                // An exception thrown by the listener's onCompleted is sent back
                                // to its onError with an empty code, and its stack trace is
                                // printed only in debug builds.
                                if(listener!=null)
                                    listener.onError("",e.getMessage());
                                if(UparkingConst.DEBUG(mContext))
                                    e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable thr) {
                            if(listener!=null)
                                listener.onError("",thr.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // The request goes onto VolleyX's queue, so this path does not cast the Context to
            // MainActivity.
            VolleyX.addToRequestQueue(jsObjRequest);

        }catch (JSONException e){
            // If parsing the Gson output fails, the method stops before anything is subscribed or
            // queued.
            e.printStackTrace();
        }
    }
}
