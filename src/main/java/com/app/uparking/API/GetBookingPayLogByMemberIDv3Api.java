/*
 * Fetches one page of the member's booking and payment records (查詢我的紀錄) from
 * GetBookingPayLogByMemberID_v5.php. execute copies its filters into a MyRecordRequestKey,
 * converts that to JSON through Gson and posts it on the MainActivity's Volley queue. The raw JSON
 * reply goes to the listener set with setApiResponseLisener_GetBookingPayLogByMemberID. Network
 * failures show a snackbar and report a fixed network-error message.
 */
package com.app.uparking.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.RequestKeyToObject.MyRecordRequestKey;
import com.app.uparking.UparkingConst;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookingPayLogByMemberIDv3Api {
    private String TAG = "GetBookingPayLogByMemberIDv3Api";
    private Context mContext;
    private ApiResponseListener listener;

    public GetBookingPayLogByMemberIDv3Api(Context m) {
        mContext = m;
        listener = null;
    }

    /**
     * report_mode and city must not be null, because equals is called on both. page is sent as a
     * string, so page 2 becomes "2".
     */
    public void execute(String token,int isInOutReport, String report_mode, String start_date, String end_date, int is_paid, int page, String isMBklCancel, String city, String bookType, String mBklId, String mPlotsId, String mVePlateNo) //查詢我的紀錄
    {
        String url = UparkingConst.DOMAIN + "select_api/GetBookingPayLogByMemberID_v5.php";

        try {

            MyRecordRequestKey jsonBody = new MyRecordRequestKey();
            jsonBody.setActivity("GET BOOKING PAY LOG BY MEMBER");
            jsonBody.setToken(token);
            jsonBody.setMode(report_mode);
            jsonBody.setStart_datetime(start_date);
            jsonBody.setEnd_datetime(end_date);
            jsonBody.setIs_m_bkl_cancel(isMBklCancel);
            jsonBody.setPage(String.valueOf(page));
            // The page size is fixed at 20 records, sent as the string "20".
            jsonBody.setPage_count(String.valueOf(20));
            jsonBody.setPlot_city(city);
            jsonBody.setM_bkl_id(mBklId);
            jsonBody.setM_plots_id(mPlotsId);
            jsonBody.setM_ve_plate_no(mVePlateNo);
            // In mode "3" the in/out-report and paid flags are not set, so the request carries
            // whatever MyRecordRequestKey holds for them before any setter runs.
            if(!report_mode.equals("3"))
            {
                jsonBody.setIsInOutReport(isInOutReport);
                jsonBody.setIspaid(is_paid);
            }

            // For 桃園市, 臺北市 and 新北市 the caller's bookType is ignored and "2000" is sent instead;
            // any other city passes bookType through unchanged.
            if(city.equals("桃園市")||city.equals("臺北市")||city.equals("新北市"))
                jsonBody.setBook_type("2000");
            else
                jsonBody.setBook_type(bookType);


            Gson gson = new Gson();
            String jString = gson.toJson(jsonBody);

            // The Gson output is re-parsed because JsonObjectRequest takes a JSONObject body; a
            // parse failure ends in the outer catch with nothing queued.
            JSONObject jObj= new JSONObject(jString);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                if (listener != null)
                                    listener.onCompleted(response);

                            } catch (Exception e) {
                                // An exception thrown by the listener is reported back to the same
                                // listener through onError and also printed.
                                if (listener != null)
                                    listener.onError("", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (listener != null && mContext != null) {

                                ((MainActivity) mContext).errorSnackbar(volleyError.getMessage());
                                listener.onError("網路異常", "請確認網路連線或wifi連線是否正常。");

                            }
                        }
                    }
            );

            // A null context skips queueing, so neither callback ever fires.
            if (mContext != null)
                ((MainActivity) mContext).addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void setApiResponseLisener_GetBookingPayLogByMemberID(ApiResponseListener listener) {
        this.listener = listener;
    }
}
