/*
 * Covers the member-info endpoints: a read call fetches the profile and syncs invoice settings,
 * and three update calls post different field sets to the same UpdateMemberInfo endpoint. The read
 * path reports a parsed MemberInfo to listener, and the update paths report raw JSON to listener2,
 * so each listener must be registered through its own setter. execute caches the encrypted
 * response in the "LOGIN" preferences and reconciles the locally stored electronic-invoice
 * settings with the server's copy, which can trigger electronicInvoices_excute from inside its
 * callback. Every request is queued through the Context cast to MainActivity.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_GetMemberInfo;
import com.app.uparking.DAO.ElectronicReceipt;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberInfoApi {
    private String TAG = "GetMemberInfoApi";
    private RequestQueue requestQueue;

    private Context mContext;
    /**
     * Receives the parsed MemberInfo from execute, or an error from that call.
     */
    private ApiResponseListener_GetMemberInfo listener;
    /**
     * Receives the raw JSON replies from updateCreditCard, electronicInvoices_excute and
     * autoVIPUpgradeAndParkingPurchase.
     */
    private ApiResponseListener listener2;
    private MemberInfo memberInfos;


    public GetMemberInfoApi(Context mContext) {
        this.mContext = mContext;
        this.listener = null;
        this.listener2 = null;

    }

    public void setApiReponseListener(ApiResponseListener_GetMemberInfo listener) {
        this.listener = listener;
    }

    public void setApiReponseListener2(ApiResponseListener listener) {
        this.listener2 = listener;
    }

    /**
     * Sends only the credit-card field with the token, so no other member field is included in
     * this update.
     */
    public void updateCreditCard(String token_id, String credit_card) {

        String url = UparkingConst.DOMAIN + "main_api/UpdateMemberInfo.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE MEMBER INFO");
            jsonObject.put("token", token_id);
            jsonObject.put("m_credit_card", credit_card);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener2 != null)
                                listener2.onCompleted(response);
                        } catch (Exception e) {
                            if (listener2 != null)
                                listener2.onError("", e.getMessage());
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener2 != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener2.onError("", error.getMessage());
                }
            }
        });
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsObjRequest);
    }


    /**
     * Uploads invoice preferences by reading the public fields of ElectronicReceipt directly. A
     * null electronicInvoices throws NullPointerException here, because the catch below handles
     * only JSONException.
     */
    public void electronicInvoices_excute(String token_id, ElectronicReceipt electronicInvoices) {

        String url = UparkingConst.DOMAIN + "main_api/UpdateMemberInfo.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE MEMBER INFO");
            jsonObject.put("token", token_id);
            // Any field whose value is null is left out of the body, because put with a null value
            // removes the key.
            jsonObject.put("CustomerEmail", electronicInvoices.CustomerEmail);
            jsonObject.put("CustomerPhone", electronicInvoices.CustomerPhone);
            jsonObject.put("CustomerAddr", electronicInvoices.CustomerAddr);
            jsonObject.put("CustomerID", electronicInvoices.CustomerID);
            jsonObject.put("CustomerIdentifier", electronicInvoices.CustomerIdentifier);
            jsonObject.put("CustomerName", electronicInvoices.CustomerName);
            jsonObject.put("Print", electronicInvoices.Print);
            jsonObject.put("Donation", electronicInvoices.Donation);
            jsonObject.put("LoveCode", electronicInvoices.LoveCode );
            jsonObject.put("CarruerType", electronicInvoices.CarruerType);
            jsonObject.put("CarruerNum", electronicInvoices.CarruerNum);
            jsonObject.put("CitizenCarruerNum", electronicInvoices.CitizenCarruerNum);
            // TaxType is always sent as 1, whatever the receipt holds.
            jsonObject.put("TaxType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener2 != null)
                                listener2.onCompleted(response);
                        } catch (Exception e) {
                            if (listener2 != null)
                                listener2.onError("", e.getMessage());
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener2 != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener2.onError("", error.getMessage());
                }
            }
        });
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsObjRequest);
    }

    /**
     * isVip decides which settings are sent. When true, only the VIP auto-buy flag is sent, taken
     * from renew_error. When false, the point amount and the point auto-buy flag from
     * renew_point_error are sent. For example, isVip=false, points "100" and renew_point_error 1
     * give m_vip_auto_buy_point "100" and m_is_auto_buy_point_enable 1, and renew_error is not
     * used.
     */
    public void autoVIPUpgradeAndParkingPurchase(String token_id,boolean isVip,String points,int renew_error,int renew_point_error) {

        String url = UparkingConst.DOMAIN + "main_api/UpdateMemberInfo.php";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "UPDATE MEMBER INFO");
            jsonObject.put("token", token_id);
            if(isVip) {
                jsonObject.put("m_is_auto_buy_vip_enable", renew_error);
            }
            else {
                jsonObject.put("m_vip_auto_buy_point", points);
                jsonObject.put("m_is_auto_buy_point_enable", renew_point_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener2 != null)
                                listener2.onCompleted(response);
                        } catch (Exception e) {
                            if (listener2 != null)
                                listener2.onError("", e.getMessage());

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener2 != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener2.onError("", error.getMessage());
                }
            }
        });
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsObjRequest);
    }

    /**
     * This field is assigned in execute and read again inside that method's response callback, so
     * it holds the "LOGIN" preferences for the request in flight.
     */
    private SharedPreferences settings;


    /**
     * Besides the token, sends device brand and model, the Android release and the app version, so
     * each profile fetch also reports the client environment.
     */
    public void execute(String token_id) {
        String requestUrl = UparkingConst.DOMAIN + "select_api/GetMemberInfo.php";

        // For example, brand "Samsung" and model "SM-G991B" give "Samsung SM-G991B".
        String deviceName = Build.BRAND + " " + Build.MODEL;
        String strOSVersion = "Android " + Build.VERSION.RELEASE;
        // Mode 0 is Context.MODE_PRIVATE. A null mContext throws here, before any request is
        // built.
        settings = mContext
                .getSharedPreferences("LOGIN", 0);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", "GET MEMBER INFO");
            jsonObject.put("token", token_id);
            jsonObject.put("os_version", strOSVersion);
            jsonObject.put("phone_series", deviceName);
            jsonObject.put("space4car_version", UparkingConst.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, requestUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        // Parsing and caching run outside the try block, so a failure in these
                        // steps never reaches listener.onError.
                        MemberInfo memberInfo = gson.fromJson(response.toString(), MemberInfo.class);
                        // The whole response is stored encrypted under "MemberData", and commit
                        // writes it synchronously before the invoice logic runs.
                        settings.edit().putString("MemberData", UparkingUtil.EncryptAES(mContext, response.toString())).commit();
                        try {
                            Type type = new TypeToken<ElectronicReceipt>() { }.getType();
                            // The cached invoice settings are kept per member, so member id 57
                            // reads the key "ELECTRONIC_INVOICE_57".
                            ElectronicReceipt eReceiptTmp= gson.fromJson(UparkingUtil.DecryptAES(mContext, settings.getString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.DecryptAES(mContext, "[]"))), type);

                            // The server copy wins. When the response includes invoice settings,
                            // they overwrite the local cache. Only when the server has none and a
                            // local copy exists is the local copy uploaded.
                            if(memberInfo.getInvoiceSetting()!=null){
                                ElectronicReceipt eReceipts=new ElectronicReceipt();
                                eReceipts.CarruerType = memberInfo.getInvoiceSetting().getCarruerType();
                                // The carrier type picks the selection index: "1" gives 0, "3"
                                // gives 3 and "2" gives 4. An empty type with a customer
                                // identifier gives 2, and an empty type with Donation "1" gives 1.
                                // Any other combination leaves the index at its default. A null
                                // carrier type throws here, and the catch reports it to
                                // listener.onError.
                                if (memberInfo.getInvoiceSetting().getCarruerType().equals("1"))
                                    eReceipts.setSelIndex(0);
                                else if (memberInfo.getInvoiceSetting().getCarruerType().equals("2"))
                                    eReceipts.setSelIndex(4);
                                else if (memberInfo.getInvoiceSetting().getCarruerType().equals("3")) {
                                    eReceipts.setSelIndex(3);
                                } else if (memberInfo.getInvoiceSetting().getCarruerType().equals("") && !memberInfo.getInvoiceSetting().getCustomerIdentifier().equals("")) {
                                    eReceipts.setSelIndex(2);
                                } else if (memberInfo.getInvoiceSetting().getCarruerType().equals("") && memberInfo.getInvoiceSetting().getDonation().equals("1")) {
                                    eReceipts.setSelIndex(1);
                                }
                                // The server's citizen and cellphone carrier numbers are stored in
                                // separate fields, while the upload path reads CarruerNum and
                                // CitizenCarruerNum instead.
                                eReceipts.CarruerNum2_Citizen= memberInfo.getInvoiceSetting().getCitizenCarruerNum();
                                eReceipts.CarruerNum1_Cellphone= memberInfo.getInvoiceSetting().getCarruerNum();
                                eReceipts.CustomerIdentifier= memberInfo.getInvoiceSetting().getCustomerIdentifier();
                                eReceipts.CustomerName=memberInfo.getInvoiceSetting().getCustomerName();
                                eReceipts.CustomerAddr= memberInfo.getInvoiceSetting().getCustomerAddr();
                                eReceipts.Print=memberInfo.getInvoiceSetting().getPrint();
                                eReceipts.Donation=memberInfo.getInvoiceSetting().getDonation();
                                // The love code is copied into both CustomLoveCode and LoveCode.
                                eReceipts.CustomLoveCode=memberInfo.getInvoiceSetting().getLoveCode();
                                eReceipts.LoveCode =memberInfo.getInvoiceSetting().getLoveCode() ;
                                eReceipts.CustomerEmail=memberInfo.getInvoiceSetting().getCustomerEmail();
                                eReceipts.CustomerPhone=memberInfo.getInvoiceSetting().getCustomerPhone();

                                    Gson gson2 = new Gson();
                                    // The converted settings are encrypted and replace the cached
                                    // entry under the same per-member key.
                                    settings.edit().putString("ELECTRONIC_INVOICE_" + memberInfo.getMember_id(), UparkingUtil.EncryptAES(mContext, gson2.toJson(eReceipts))).commit();
                            }
                            else if(eReceiptTmp!=null && memberInfo.getInvoiceSetting()==null){
                                // Pushing the local copy up reports its own result to listener2,
                                // not listener. That request is queued before listener receives
                                // the MemberInfo below.
                                electronicInvoices_excute(token_id,eReceiptTmp);
                            }


                            // listener gets the MemberInfo only after caching and reconciliation
                            // succeed. An exception in either step skips onCompleted and goes to
                            // onError.
                            if (listener != null)
                                listener.onCompleted(memberInfo);
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError("", e.getMessage());
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no listener or no context, a network failure is dropped without a snackbar.
                if (listener != null && mContext != null) {
                    ((MainActivity) mContext).errorSnackbar(error.getMessage());
                    listener.onError("", error.getMessage());
                }

            }
        });

        // A null context means nothing is queued. In practice execute has already thrown at the
        // getSharedPreferences call.
        if (mContext != null)
            ((MainActivity) mContext).addToRequestQueue(jsObjRequest);
    }
}
