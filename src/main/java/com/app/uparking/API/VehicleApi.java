/*
 * Wraps three POST calls to the parking backend: registering a vehicle plate, fetching a member's
 * vehicle, and deleting a member vehicle. Each is sent as a Volley JsonObjectRequest whose JSON
 * body is built from the arguments. All three share one response path: results go to the single
 * ApiResponseListener stored in this object, so the listener must be set before an answer arrives
 * or the outcome is dropped. Requests are queued through the context, which the code casts to
 * MainActivity, so the object must be created with that activity; with a null context nothing is
 * sent.
 */
package com.app.uparking.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleApi {
    private String TAG = "VehicleApi";
    private Context mContext;
    private SharedPreferences settings;
    /**
     * Single receiver for every request made by this object; the callbacks read this field when an
     * answer arrives, so a later setter call redirects requests already in flight.
     */
    private ApiResponseListener listener;

    public VehicleApi(Context context) {
        mContext = context;
        // Starts with no receiver, so responses and errors are silently ignored until
        // setApiResponseListener_Promotion is called.
        listener = null;
    }

    /**
     * Registers the given plate for the token's member. Apart from the plate, token and
     * special-plate flag, every field is sent as a fixed value, with all seven can_* parking-type
     * flags set to "1". Nothing is returned; the outcome arrives later through the listener.
     */
    public void execute(String vehicle_plate_number, String token, String is_special_plate_no) {
        String API_URL = UparkingConst.DOMAIN + "main_api/RegisterVehicle.php";

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("activity", "REGISTER VEHICLE");
            postParams.put("token", token);
            postParams.put("vehicle_plate_number", vehicle_plate_number);
            postParams.put("ves_id", "VEID0000000000");
            postParams.put("trademark", "");
            postParams.put("model", "");
            postParams.put("length", "0");
            postParams.put("width", "0");
            postParams.put("height", "0");
            postParams.put("weight", "0");
            postParams.put("color", "000000");

            postParams.put("can_planepk", "1");
            postParams.put("can_machinepk", "1");
            postParams.put("can_undergoundpk", "1");
            postParams.put("can_threedpk", "1");
            postParams.put("can_privatepk", "1");
            postParams.put("can_publicpk", "1");
            postParams.put("can_streetpk", "1");

            postParams.put("is_special_plate_no", is_special_plate_no);

        } catch (JSONException e) {
            // A failed put is only printed; fields added before it stay in the body and the
            // request is still sent.
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                API_URL,
                postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions thrown by the listener's own onCompleted are caught here and
                        // passed to onError with an empty first argument, so the same listener
                        // sees both outcomes.
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The snackbar and onError both need a listener and a context; with no
                        // listener set, a network error is neither shown nor reported.
                        if (listener != null && mContext != null) {
                            ((MainActivity) mContext).errorSnackbar(error.getMessage());
                            listener.onError("", error.getMessage());
                        }
                    }
                }
        );
        // With a null context the request is built but never queued, so neither callback ever
        // fires.
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(request);
        }
    }

    /**
     * Looks up a member vehicle by m_ve_id. The member_id comes from the member info stored on the
     * device rather than from the arguments, so the query is always for whoever is stored as
     * logged in.
     */
    public void execute2(String token, String m_ve_id) {
        String API_URL = UparkingConst.DOMAIN + "select_api/GetMemberVehicle.php";

        settings = mContext.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        MemberInfo info = UparkingUtil.GetMemberInfo(mContext);

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("activity", "GET MEMBER VEHICLE");
            postParams.put("token", token);
            postParams.put("member_id", info.getMember_id());
            postParams.put("m_ve_id", m_ve_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                API_URL,
                postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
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
                    }
                }
        );
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(request);
        }
    }

    /**
     * Deletes the member vehicle with the given m_ve_id; only the token identifies the member. The
     * outcome comes back through the same listener and error handling as the other two calls.
     */
    public void execute3(String token, String m_ve_id) {
        String API_URL = UparkingConst.DOMAIN + "main_api/DelMemberVehicle.php";

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("activity", "DEL MEMBER VEHICLE");
            postParams.put("token", token);
            postParams.put("m_ve_id", m_ve_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                API_URL,
                postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (listener != null) {
                                listener.onCompleted(response);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError("", e.getMessage());
                            }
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
                    }
                }
        );
        if (mContext != null) {
            ((MainActivity) mContext).addToRequestQueue(request);
        }
    }


    //回傳值
    public void setApiResponseListener_Promotion(ApiResponseListener listener) {
        // Sets the receiver used by all three calls, including requests already queued; passing
        // null stops further callbacks.
        this.listener = listener;
    }
}
