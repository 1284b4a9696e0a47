/*
 * Sends the app's authorized-store requests to the server as JSON POSTs and passes the replies
 * back through one of three listener fields that the caller sets. Each request method builds a
 * body in one of two ways: it puts keys into a JSONObject directly, or it fills a request-key
 * object and converts that with Gson. It then posts the body to a path under UparkingConst.DOMAIN.
 * The GPS search runs through an RxJava Observable that VolleyX builds; every other call goes
 * through the Volley queue of the MainActivity passed in as the context. A listener has to be set
 * before its request's reply arrives, because a reply that finds the matching field null produces
 * no callback.
 */
package com.app.uparking.API;

import RxJava.JSONObjectRequest;
import RxJava.VolleyX;

import android.content.Context;
import android.text.Editable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStore;
import com.app.uparking.AuthorizedStore.AuthorizeData.AuthorizedStoreFreePoint;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStore;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_AuthorizedStoreFreePoint;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.AuthorizedStoreGpsSearchRequestKey;
import com.app.uparking.RequestKeyToObject.Customer2AuthorizedStorePaidRequestKey;
import com.app.uparking.RequestKeyToObject.OnlyTokenAndActivityRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedStoreApi {
    private String TAG = "AuthorizedStoreApi";

    /**
     * Serves as the Volley queue owner and as the target of the error snackbar. Every request
     * method except execute4 casts it to MainActivity when queueing. Passing any other Context
     * type therefore makes those methods throw ClassCastException to the caller, and no request is
     * sent.
     */
    private Context mContext;

    /**
     * Gets the results of execute, execute3 and execute4. All three parse their reply into
     * AuthorizedStore, so a caller that has more than one of them in flight cannot tell from the
     * callback which request answered.
     */
    private ApiResponseListener_AuthorizedStore listener;

    /**
     * Used only by execute2. The callbacks read this field when the reply arrives, not when the
     * request is made, so the listener set at reply time is the one notified.
     */
    private ApiResponseListener_AuthorizedStoreFreePoint freePointListener;

    /**
     * Shared by execute5, execute6, execute7 and productPaid_execute. All four pass the raw reply
     * JSONObject on without parsing it. The callbacks read the field when each reply arrives, so
     * overlapping calls all report to whichever listener was set last.
     */
    private ApiResponseListener memberAdListener;

    /**
     * @param context
     */
    public AuthorizedStoreApi(Context context) {
        // 存储上下文
        mContext = context;
        // Only this listener is cleared here; the other two start as null because they are fields.
        // Until a setter runs, replies are still parsed but then dropped. Volley errors do not
        // even show a snackbar, because that step also requires a listener.
        listener = null;

        //RxJava
        VolleyX.init(context);
    }

    /**
     * @param token               平台服務用戶憑證
     * @param m_as_id             商家編號
     * @param is_delete           是否刪除
     * @param m_as_name           商家名稱
     * @param m_as_keyword        商家所屬領域 (產業別)
     * @param m_as_opening_time   商家營業時間
     * @param m_as_phone_number   聯絡電話
     * @param m_as_address_post_code     商家登錄郵遞區號
     * @param m_as_address_city   商家登錄縣市
     * @param m_as_address_line1  商家登錄地址
     * @param m_as_address_line2  商家登錄備註
     * @param m_as_sale_description    商家優惠描述
     * @param m_as_url            商家網址或Facebook
     * @param m_is_close          商家是否結業
     * @param m_as_s4c_parking_point_back   停車給點優惠回饋%數
     * @param invoice_title             商家發票抬頭
     * @param invoice_business_number   商家發票統編
     * @param invoice_email             商家發票郵件
     */
    public void execute(final String token,
                        final String m_as_id,
                        final String is_delete,
                        final Editable m_as_name,
                        final Editable m_as_keyword,
                        final Editable m_as_opening_time,
                        final String m_as_phone_number,
                        final String m_as_address_post_code,
                        final String m_as_address_city,
                        final String m_as_address_line1,
                        final Editable m_as_address_line2,
                        final Editable m_as_sale_description,
                        final Editable m_as_url,
                        final String m_is_close,
                        final String m_as_s4c_parking_point_back,
                        final String invoice_title,
                        final String invoice_business_number,
                        final String invoice_email,
                        final String m_as_lat,
                        final String m_as_lng){
        // Builds the whole store record by hand instead of through a request-key class. Every key
        // the server receives is therefore listed below, including several fixed values (country,
        // state, third address line, description, altitude, HTML body) that the caller cannot
        // change.
        String url;

        //判斷是否空值
        String m_as_s4c_parking_point_back_value =
                m_as_s4c_parking_point_back;
        // An empty percentage falls back to "2" (sent as 0.02). Any other value must parse as a
        // number, or Float.valueOf throws a NumberFormatException, which is reported to the
        // listener and nothing is sent. A null value throws at equals().
        if(m_as_s4c_parking_point_back.equals("")) {
            m_as_s4c_parking_point_back_value = "2";
        }
        url = UparkingConst.DOMAIN + "main_api/AuthorizedStoreManagement.php";

        JSONObject jsonObject = new JSONObject();
        try {
            // Every request carries a fixed activity string that goes with its endpoint. Each
            // method in this class uses its own string.
            jsonObject.put("activity","AUTHORIZED STORE MANAGEMENT");
            jsonObject.put("token",token);
            // The Editable arguments are stored as the objects themselves, not as Strings. When
            // the object is serialized, org.json writes their text out through toString().
            jsonObject.put("m_as_name",m_as_name);
            jsonObject.put("m_as_keyword",m_as_keyword);
            jsonObject.put("m_as_opening_time",m_as_opening_time);
            jsonObject.put("m_as_phone_number",m_as_phone_number);
            jsonObject.put("m_as_address_country","臺灣");
            jsonObject.put("m_as_address_post_code",m_as_address_post_code);
            jsonObject.put("m_as_address_state","");
            jsonObject.put("m_as_address_city",m_as_address_city);
            jsonObject.put("m_as_address_line1",m_as_address_line1);
            jsonObject.put("m_as_address_line2",m_as_address_line2);
            jsonObject.put("m_as_address_line3","");
            jsonObject.put("m_as_address_description","");
            jsonObject.put("m_as_sale_description",m_as_sale_description);
            // Longitude and latitude arrive as Strings here, unlike the doubles execute4 takes,
            // and they are sent without being checked or converted.
            jsonObject.put("m_as_lng",m_as_lng);
            jsonObject.put("m_as_lat",m_as_lat);
            jsonObject.put("m_as_alt","0");
            jsonObject.put("m_as_html_body","<html></html>");
            jsonObject.put("m_as_url",m_as_url);
            jsonObject.put("m_is_close",m_is_close);
            jsonObject.put("m_as_id",m_as_id);
            jsonObject.put("is_delete",is_delete);
            // Float.valueOf gives a float, which is widened to a double before it is multiplied by
            // 0.01. For example, "15" becomes 15.0 times 0.01, sent as a JSON number of about
            // 0.15; the exact digits may carry binary rounding.
            jsonObject.put("m_as_s4c_parking_point_back",
                    Float.valueOf(m_as_s4c_parking_point_back_value)*0.01);
            jsonObject.put("invoice_title",invoice_title);
            jsonObject.put("invoice_business_number",invoice_business_number);
            jsonObject.put("invoice_email",invoice_email);
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
            // Unlike a Volley failure, this path shows no snackbar and needs only the listener to
            // be non-null. The early return keeps a body without the rebate value from ever being
            // queued.
            if (listener != null)
                listener.onError("", e.getMessage());
            return;
        }

        // JsonObjectRequest posts the JSONObject as the body. By default Volley delivers both
        // callbacks below on the main thread, so listener code can touch views directly.
        JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {

                            Gson gson = new Gson();

                            // Gson fills AuthorizedStore fields from the reply keys with matching
                            // names. Keys with no matching field are ignored, and missing keys
                            // leave their fields at defaults. A value that does not fit a field's
                            // type throws, and the catch below turns that into onError with an
                            // empty first argument.
                            AuthorizedStore form_respond =
                                    gson.fromJson(
                                            jsonObject.toString(),
                                            AuthorizedStore.class
                                    );

                            // On this path success is reported through onNext. The no-argument
                            // onCompleted is called only from execute4.
                            if (listener != null)
                                listener.onNext(form_respond);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());

                            // The stack trace is printed only when UparkingConst.DEBUG reports
                            // true for this context; otherwise the failure shows up solely through
                            // the listener.
                            if(UparkingConst.DEBUG(mContext) == true)
                                e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both the listener and the context must be non-null. With no listener the
                        // error is dropped entirely, and no snackbar appears either.
                        if (listener != null && mContext != null) {
                            ( (MainActivity) mContext).errorSnackbar(error.getMessage());
                            listener.onError("", error.getMessage());
                        }
                    }
                });
        ((MainActivity) mContext).addToRequestQueue(
                jsonObjectReguest
        );
    }

    /**
     * Fills Customer2AuthorizedStorePaidRequestKey, turns it into a JSON string with Gson, then
     * parses that string into the JSONObject that JsonObjectRequest needs. The JSON keys come from
     * the key class's field names, and Gson leaves out fields that are null by default. A null
     * m_as_sn, for example, is not sent at all rather than being sent as null. Points travel as a
     * String here, whereas execute7 sends an int.
     */
    public void execute2(final String token,
                         final String m_as_sn,
                         final String points){
        String url;

        url = UparkingConst.DOMAIN + "main_api/Customer2AuthorizedStorePaid.php";

        try {
            Customer2AuthorizedStorePaidRequestKey customer2AuthorizedStorePaidRequestKey =
                    new Customer2AuthorizedStorePaidRequestKey();
            customer2AuthorizedStorePaidRequestKey.setActivity("CUSTOMER 2 AUTHORIZED STORE PAID");
            customer2AuthorizedStorePaidRequestKey.setToken(token);
            customer2AuthorizedStorePaidRequestKey.setM_as_sn(m_as_sn);
            customer2AuthorizedStorePaidRequestKey.setPoints(points);

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(customer2AuthorizedStorePaidRequestKey);

            // This parse is the only step that can throw JSONException. The catch at the end of
            // the method prints the exception, and then neither a request nor any listener
            // callback happens.
            JSONObject jsonObject = new JSONObject(jsonString);

            JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                Gson gson = new Gson();

                                AuthorizedStoreFreePoint authorizedStorePoint =
                                        gson.fromJson(
                                                jsonObject.toString(),
                                                AuthorizedStoreFreePoint.class
                                        );

                                // This path parses the reply into AuthorizedStoreFreePoint and
                                // reports success through onCompleted, not onNext.
                                if (freePointListener != null)
                                    freePointListener.onCompleted(authorizedStorePoint);
                            } catch (Exception e) {
                                if (freePointListener != null)
                                    freePointListener.onError("", e.getMessage());

                                if(UparkingConst.DEBUG(mContext) == true)
                                    e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same gating as in execute: the snackbar and onError happen only when
                            // freePointListener and the context are both set.
                            if (freePointListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                freePointListener.onError("", error.getMessage());
                            }

                            if(UparkingConst.DEBUG(mContext) == true) {
                                String tag = TAG;
                                String message = "Error: " + error.getMessage();
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(
                    jsonObjectReguest
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the token and activity. The reply is handled exactly as in execute: it is parsed
     * into AuthorizedStore and reported through listener.onNext, or through onError with an empty
     * first argument.
     */
    public void execute3(final String token){
        String url;

        url = UparkingConst.DOMAIN + "select_api/GetMemberAuthorizedStore.php";

        try {
            OnlyTokenAndActivityRequestKey onlyTokenAndActivityRequestKey =
                    new OnlyTokenAndActivityRequestKey();
            onlyTokenAndActivityRequestKey.setActivity("GET MEMBER AUTHORIZED STORE");
            onlyTokenAndActivityRequestKey.setToken(token);

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(onlyTokenAndActivityRequestKey);

            JSONObject jsonObject = new JSONObject(jsonString);

            JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {

                                Gson gson = new Gson();

                                AuthorizedStore form_respond =
                                        gson.fromJson(
                                                jsonObject.toString(),
                                                AuthorizedStore.class
                                        );

                                // Shares listener with execute and execute4, so a store list that
                                // arrives here looks the same to the caller as a management or
                                // search reply.
                                if (listener != null)
                                    listener.onNext(form_respond);
                            } catch (Exception e) {
                                if (listener != null)
                                    listener.onError("", e.getMessage());

                                if(UparkingConst.DEBUG(mContext) == true)
                                    e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (listener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                listener.onError("", error.getMessage());
                            }

                            if(UparkingConst.DEBUG(mContext) == true) {
                                String tag = TAG;
                                String message = "Error: " + error.getMessage();
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(
                    jsonObjectReguest
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches stores by coordinates with paging. The scroll value is sent as page and limit as
     * page_count, both converted to Strings; scroll 0 and limit 10, for example, go out as "0" and
     * "10". Unlike the other request methods, this one never casts the context, so any Context
     * type works.
     */
    public void execute4(final String m_mu_token,
                         final String key_word,
                         final double gps_longitude,
                         final double gps_latitude,
                         final int scroll,
                         final String m_as_id,
                         final int limit){
        String url;

        url = UparkingConst.DOMAIN + "main_api/AuthorizedStoreGpsSearch.php";

        try {
            AuthorizedStoreGpsSearchRequestKey authorizedStoreGpsSearchRequestKey =
                    new AuthorizedStoreGpsSearchRequestKey();
            authorizedStoreGpsSearchRequestKey.setActivity("AUTHORIZED STORE GPS SEARCH");
            authorizedStoreGpsSearchRequestKey.setToken(m_mu_token);
            // Longitude comes before latitude in the parameter list, but each value goes to its
            // own setter. Swapping the two arguments at a call site sends swapped coordinates, and
            // nothing here detects it.
            authorizedStoreGpsSearchRequestKey.setM_as_lat(gps_latitude);
            authorizedStoreGpsSearchRequestKey.setM_as_lng(gps_longitude);
            authorizedStoreGpsSearchRequestKey.setPage(
                    String.valueOf(scroll)
            );
            authorizedStoreGpsSearchRequestKey.setPage_count(
                    String.valueOf(limit)
            );
            authorizedStoreGpsSearchRequestKey.setM_as_keyword(key_word);
            authorizedStoreGpsSearchRequestKey.setM_as_id(m_as_id);

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(authorizedStoreGpsSearchRequestKey);

            JSONObject jsonObject = new JSONObject(jsonString);
            //VolleyX
            JSONObjectRequest jsonObjectRequest =
                    new JSONObjectRequest(Request.Method.POST, url, jsonObject, null, null);

            // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
            // brings every observer callback, and so every listener call, back to the UI thread.
            // VolleyX.from relies on the VolleyX.init call in the constructor, which every
            // instance has passed through.
            Observable<JSONObject> observable = VolleyX.from(jsonObjectRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            Observer<JSONObject> observer = new Observer<JSONObject>() {

                // The Disposable is not kept, so nothing in this class can cancel a search once it
                // has started.
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(@NonNull JSONObject jsonObject) {
                    // A parse failure is caught inside onNext, so the stream itself does not fail.
                    // If the Observable then completes, the listener gets onError("", message)
                    // first and onCompleted() afterwards.
                    try {
                        Gson gson = new Gson();

                        AuthorizedStore form_respond =
                                gson.fromJson(
                                        jsonObject.toString(),
                                        AuthorizedStore.class
                                );

                        if (listener != null)
                            listener.onNext(form_respond);
                    } catch (Exception e) {
                        if(listener != null)
                            listener.onError("", e.getMessage());

                        if(UparkingConst.DEBUG(mContext) == true)
                            e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    if(listener != null)
                        listener.onError("", e.getMessage());

                }

                @Override
                public void onComplete() {
                    // The only place that calls the no-argument onCompleted on listener, so
                    // callers of execute and execute3 must not wait for it.
                    if (listener != null)
                        listener.onCompleted();
                }
            };
            observable.subscribe(observer);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends token and activity only and passes the reply JSONObject to
     * memberAdListener.onCompleted without parsing it.
     */
    public void execute5(final String token){
        String url;

        url = UparkingConst.DOMAIN + "select_api/GetMemberReceivedAd.php";

        try {
            OnlyTokenAndActivityRequestKey onlyTokenAndActivityRequestKey =
                    new OnlyTokenAndActivityRequestKey();
            onlyTokenAndActivityRequestKey.setActivity("GET MEMBER RECEIVED AD");
            onlyTokenAndActivityRequestKey.setToken(token);

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(onlyTokenAndActivityRequestKey);

            JSONObject jsonObject = new JSONObject(jsonString);

            JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // Nothing is parsed here, so the catch only sees exceptions thrown
                                // from the listener's own onCompleted. Those are then reported
                                // back to the same listener as onError.
                                if (memberAdListener != null)
                                    memberAdListener.onCompleted(jsonObject);
                            } catch (Exception e) {
                                if (memberAdListener != null)
                                    memberAdListener.onError("", e.getMessage());

                                if(UparkingConst.DEBUG(mContext) == true)
                                    e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same gating as the other Volley paths: a null memberAdListener
                            // suppresses both the snackbar and the error callback.
                            if (memberAdListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                memberAdListener.onError("", error.getMessage());
                            }

                            if(UparkingConst.DEBUG(mContext) == true) {
                                String tag = TAG;
                                String message = "Error: " + error.getMessage();
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(
                    jsonObjectReguest
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as execute5 but with its own endpoint and activity string. It reports to the same
     * memberAdListener, so a caller running both at once receives two raw replies it has to tell
     * apart by their contents.
     */
    public void execute6(final String token){
        String url;

        url = UparkingConst.DOMAIN + "select_api/GetMemberAuthorizedStoreAd.php";

        try {
            OnlyTokenAndActivityRequestKey onlyTokenAndActivityRequestKey =
                    new OnlyTokenAndActivityRequestKey();
            onlyTokenAndActivityRequestKey.setActivity("GET MEMBER AUTHORIZED STORE AD");
            onlyTokenAndActivityRequestKey.setToken(token);

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(onlyTokenAndActivityRequestKey);

            JSONObject jsonObject = new JSONObject(jsonString);

            JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // As in execute5, the catch below only turns exceptions from the
                                // listener itself into onError.
                                if (memberAdListener != null)
                                    memberAdListener.onCompleted(jsonObject);

                            } catch (Exception e) {
                                if (memberAdListener != null)
                                    memberAdListener.onError("", e.getMessage());

                                if(UparkingConst.DEBUG(mContext) == true)
                                    e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (memberAdListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                memberAdListener.onError("", error.getMessage());
                            }

                            if(UparkingConst.DEBUG(mContext) == true) {
                                String tag = TAG;
                                String message = "Error: " + error.getMessage();
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(
                    jsonObjectReguest
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its body by hand and sends points as a JSON number from the int. It has no parse
     * step, so the raw reply goes to memberAdListener like the ad requests.
     */
    public void execute7(final String token,
                         final String m_as_id,
                         final String m_sn,
                         final int points){
        String url;

        url = UparkingConst.DOMAIN + "main_api/AuthorizedStore2Customer.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "AUTHORIZED STORE 2 CUSTOMER");
            jsonObject.put("token", token);
            jsonObject.put("m_as_id", m_as_id);
            jsonObject.put("m_sn", m_sn);
            // An int always puts cleanly into a JSONObject, so for example 50 is sent as the
            // number 50, not as "50".
            jsonObject.put("points", points);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The reply is passed through unparsed; any exception here comes from
                            // the listener's onCompleted and is sent back to it as onError.
                            if (memberAdListener != null)
                                memberAdListener.onCompleted(jsonObject);

                        } catch (Exception e) {
                            if (memberAdListener != null)
                                memberAdListener.onError("", e.getMessage());

                            if(UparkingConst.DEBUG(mContext) == true)
                                e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure needs both memberAdListener and the context to be set before
                        // the snackbar and onError happen; otherwise nothing is reported.
                        if (memberAdListener != null && mContext != null) {
                            ((MainActivity) mContext).errorSnackbar(error.getMessage());
                            memberAdListener.onError("", error.getMessage());
                        }

                        if(UparkingConst.DEBUG(mContext) == true) {
                            String tag = TAG;
                            String message = "Error: " + error.getMessage();
                        }
                    }
                });
        ((MainActivity) mContext).addToRequestQueue(
                jsonObjectReguest
        );
    }

    /**
     * Pages through paid product records. Page and page_count are converted to Strings before Gson
     * serializes the key, so page 1 with page_count 20 goes out as "1" and "20". The raw reply
     * goes to memberAdListener.
     */
    public void productPaid_execute(final String token,
                         final int page,
                         final int page_count){
        String url;

        url = UparkingConst.DOMAIN + "select_api/GetAuthorizedStoreProductPaid.php";

        try {
            OnlyTokenAndActivityRequestKey requestKey =
                    new OnlyTokenAndActivityRequestKey();
            requestKey.setActivity("GET AUTHORIZED STORE PRODUCT PAID");
            requestKey.setToken(token);
            requestKey.setPage(
                    String.valueOf(page)
            );
            requestKey.setPage_count(
                    String.valueOf(page_count)
            );

            //Gson and Json
            Gson g = new Gson();
            String jsonString = g.toJson(requestKey);

            JSONObject jsonObject = new JSONObject(jsonString);

            JsonObjectRequest jsonObjectReguest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // This shares memberAdListener with the three requests above, so
                                // whichever listener was set last receives this reply.
                                if (memberAdListener != null)
                                    memberAdListener.onCompleted(jsonObject);

                            } catch (Exception e) {
                                if (memberAdListener != null)
                                    memberAdListener.onError("", e.getMessage());

                                if(UparkingConst.DEBUG(mContext) == true)
                                    e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (memberAdListener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                memberAdListener.onError("", error.getMessage());
                            }

                            if(UparkingConst.DEBUG(mContext) == true) {
                                String tag = TAG;
                                String message = "Error: " + error.getMessage();
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(
                    jsonObjectReguest
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the setter's name, this listener also receives the replies of execute6, execute7 and
     * productPaid_execute. Setting it again replaces it for any replies still pending.
     */
    public void setApiGetMemberReceivedAdListener(ApiResponseListener listener) {
        memberAdListener = listener;
    }

    /**
     * Only execute2 reports here, through onCompleted with a parsed AuthorizedStoreFreePoint or
     * through onError.
     */
    public void setFreePointApiResponseListener(ApiResponseListener_AuthorizedStoreFreePoint listener) {
        freePointListener = listener;
    }

    /**
     * Set this before calling execute, execute3 or execute4. Replies that arrive while the field
     * is null are parsed and then discarded.
     */
    public void setApiResponseListener(ApiResponseListener_AuthorizedStore listener) {
        this.listener = listener;
    }
}
