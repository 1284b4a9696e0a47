/*
 * Builds JSON POST bodies for the authorized-store payment endpoints, sends them with Volley
 * through the hosting MainActivity, and reports the outcome to one shared ApiResponseListener.
 * Each public method targets its own server script: two create credit orders (one with
 * bind_card_type, one for product payments), and the others update a takeout status, invalidate an
 * invoice or request a refund by id. The listener is read only when a callback fires, and while it
 * is null, replies and errors are dropped, snackbar included. mContext must be a MainActivity,
 * since every call casts it to queue the request.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedStorePaidApi {

    private String TAG = "AuthorizedStorePaidApi";
    private Context mContext;
    private RequestQueue requestQueue;
    /**
     * Shared by all requests made through this instance; a later setApiResponseListener call also
     * redirects the callbacks of requests still in flight.
     */
    private ApiResponseListener listener;

    /**
     * The context is stored unchecked; the cast to MainActivity happens only when a request is
     * queued or fails, so another Context type fails with ClassCastException at that point.
     */
    public AuthorizedStorePaidApi(Context mContext){
        this.mContext = mContext;
        listener = null;
    }

    /**
     * Creates a credit order for a store payment. Receipt data is optional: when electronicReceipt
     * is null the customer_invoice_arg key is left out of the body.
     */
    public void execute(String token, String prime, int price, int bonusPoint, String m_as_id, int type, String m_aspd_remark, ElectronicReceipt electronicReceipt, int bind_card_type){
        // Only parsed below when a receipt exists, behind the same null check.
        String electronicReceiptJsonString = "";
        if(electronicReceipt != null) {
            electronicReceiptJsonString = new Gson().toJson(electronicReceipt);
        }
        String url = UparkingConst.DOMAIN + "pay_api/GenerateCreditOrdersForAuthorizedStorePaid.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "GENERATE CREDIT ORDERS FOR AUTHORIZED STORE PAID");
            js.put("token", token);
            js.put("m_as_id", m_as_id);
            js.put("price", price);
            js.put("bonus_point", bonusPoint);
            js.put("type", type);
            js.put("bind_card_type", bind_card_type);
            // With Android's JSONObject, putting a null String removes the key, so a null remark
            // or prime is absent from the body rather than sent as null.
            js.put("m_aspd_remark", m_aspd_remark);
            js.put("prime", prime);
            js.put("platform", "Android");

            // The Gson string is reparsed into a JSONObject so the receipt travels as a nested
            // object; putting the string itself would send it as one escaped string value.
            if(electronicReceipt != null) js.put("customer_invoice_arg", new JSONObject(electronicReceiptJsonString));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // POST with the JSON body; Volley parses the reply as a JSONObject, and a reply that is
        // not valid JSON goes to the error listener instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Exceptions thrown by the listener's own onCompleted are caught here and turned
                // into an onError call with an empty code and the exception message.
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar shows only when a listener is set. This method passes "VolleyError"
                // as the error code while the other methods pass an empty code, so a listener that
                // branches on the code sees a difference.
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("VolleyError", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Updates a takeout record's status; the id goes out as a string and the status as an int,
     * with no local check of either.
     */
    public void execute2(String token, String m_aspd_takeout_id, int m_aspd_takeout_status){
        String url = UparkingConst.DOMAIN + "main_api/UpdateTakeAuthorizedStorePaid.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "UPDATE TAKE AUTHORIZED STORE PAID");
            js.put("token", token);
            js.put("m_aspd_takeout_id", m_aspd_takeout_id);
            js.put("m_aspd_takeout_status", m_aspd_takeout_status);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Invalidates the invoice of the payment record m_aspd_id; only the token and id are sent.
     */
    public void execute3(String token, String m_aspd_id){
        String url = UparkingConst.DOMAIN + "main_api/InvalidAuthorizedStorePaidInvoice.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "INVALID AUTHORIZED STORE PAID INVOICE");
            js.put("token", token);
            js.put("m_aspd_id", m_aspd_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Asks the refund script to refund payment record m_aspd_id, with the same body shape and
     * callback handling as execute3.
     */
    public void execute4(String token, String m_aspd_id){
        String url = UparkingConst.DOMAIN + "main_api/AuthorizedStorePaidRefund.php";
        JSONObject js = new JSONObject();
        try {
            js.put("activity", "AUTHORIZED STORE PAID REFUND");
            js.put("token", token);
            js.put("m_aspd_id", m_aspd_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Same body and receipt handling as execute, but posted to the product-payment script and
     * without bind_card_type.
     */
    public void executeProductPaid(String token, String prime, int price, int bonusPoint, String m_as_id, int type, String m_aspd_remark, ElectronicReceipt electronicReceipt){
        String electronicReceiptJsonString = "";
        if(electronicReceipt != null) {
            electronicReceiptJsonString = new Gson().toJson(electronicReceipt);
        }
        String url = UparkingConst.DOMAIN + "pay_api/GenerateCreditOrdersForAuthorizedStoreProductPaid.php";
        JSONObject js = new JSONObject();
        try {
            // The activity value matches the one execute sends, so only the URL and the missing
            // bind_card_type key distinguish the two requests.
            js.put("activity", "GENERATE CREDIT ORDERS FOR AUTHORIZED STORE PAID");
            js.put("token", token);
            js.put("m_as_id", m_as_id);
            js.put("price", price);
            js.put("bonus_point", bonusPoint);
            js.put("type", type);
            js.put("m_aspd_remark", m_aspd_remark);
            js.put("prime", prime);
            js.put("platform", "Android");

            if(electronicReceipt != null) js.put("customer_invoice_arg", new JSONObject(electronicReceiptJsonString));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (listener != null) listener.onCompleted(response);
                }catch (Exception e){
                    if(listener != null)  listener.onError("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    ((MainActivity)mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }
            }
        });
        ((MainActivity)mContext).addToRequestQueue(request);
    }

    /**
     * Replaces the listener for every method of this instance; passing null silences all callbacks
     * and the error snackbar.
     */
    public void setApiResponseListener(ApiResponseListener listener){
        this.listener = listener;
    }
}
