/*
 * Posts an authorized-store ad record to AuthorizedStoreAdManagement.php through the
 * MainActivity's Volley queue. The record holds the target age range, sex, area, district, text
 * fields and a list of URL entries. The data object is filled from the parameters, serialized with
 * Gson and parsed into a JSONObject body. The reply goes to the listener set by
 * setApiResponseListener_Promotion.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.AuthorizedStore.AuthorizedStoreAdData;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionApi {

    private String TAG = "PromotionApi";
    private Context mContext;
    /**
     * Null until setApiResponseListener_Promotion is called. While it is null, replies and errors
     * are ignored and no snackbar appears.
     */
    private ApiResponseListener listener;

    public PromotionApi(Context context) {
        mContext = context;
        listener = null;
    }

    /**
     * type and the ages are forwarded as given, so nothing here checks that m_asad_age_min is not
     * above m_asad_age_max. m_asad_url_array becomes a JSON array of its entries, and a null list
     * leaves the field out, since a default Gson skips null fields.
     */
    public void execute(String token, int type , String m_as_id , String m_asad_area , String m_asad_district ,
                                    int m_asad_age_max,  int m_asad_age_min , int m_asad_sex , String m_asad_title , String m_asad_content , String m_asad_my_intro ,
                        List<Pnl_url_array> m_asad_url_array) {
          String main_domain = UparkingConst.DOMAIN + "main_api/AuthorizedStoreAdManagement.php";

          AuthorizedStoreAdData mAuthorizedStoreAdData = new AuthorizedStoreAdData();
          mAuthorizedStoreAdData.setActivity("AUTHORIZED STORE AD MANAGEMENT");
          mAuthorizedStoreAdData.setToken(token);
          mAuthorizedStoreAdData.setType(type);
          mAuthorizedStoreAdData.setM_as_id(m_as_id);
          mAuthorizedStoreAdData.setM_asad_age_max(m_asad_age_max);
          mAuthorizedStoreAdData.setM_asad_age_min(m_asad_age_min);
          mAuthorizedStoreAdData.setM_asad_area(m_asad_area);
          mAuthorizedStoreAdData.setM_asad_district(m_asad_district);
          mAuthorizedStoreAdData.setM_asad_sex(m_asad_sex);
          mAuthorizedStoreAdData.setM_asad_title(m_asad_title);
          mAuthorizedStoreAdData.setM_asad_content(m_asad_content);
          mAuthorizedStoreAdData.setM_asad_my_intro(m_asad_my_intro);
          mAuthorizedStoreAdData.setM_asad_url_array(m_asad_url_array);

          Gson gson = new Gson();
          // Serialization runs outside the try, so only the JSONObject parse below can end up in
          // the catch.
          String json = gson.toJson(mAuthorizedStoreAdData);

        try {
            JSONObject message_jsonObject = new JSONObject(json);
            JsonObjectRequest postReq = new JsonObjectRequest
                    (Request.Method.POST, main_domain, message_jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if(listener != null){
                                    listener.onCompleted(response);
                                }
                            }catch (Exception e ){
                                // A failure inside onCompleted is forwarded to onError but, unlike
                                // the sibling classes, is not printed.
                                if(listener != null){
                                    listener.onError("" , e.getMessage());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(listener != null && mContext != null){
                                ((MainActivity) mContext).errorSnackbar(error.getMessage());
                                listener.onError("" , error.getMessage());
                            }
                        }
                    });
            ((MainActivity) mContext).addToRequestQueue(postReq);
        } catch (JSONException e) {
            // The stack trace prints whether or not debug mode is on. No request is sent, so the
            // listener receives no callback.
            e.printStackTrace();
        }
    }

    public void setApiResponseListener_Promotion(ApiResponseListener listener){
        this.listener = listener;
    }
}
