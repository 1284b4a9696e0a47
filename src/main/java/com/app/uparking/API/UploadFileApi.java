/*
 * Uploads a list of picked images to the server's UploadFile endpoint, one multipart request per
 * image, and reports to a string listener. Images whose path already contains the app's domain are
 * treated as already hosted and skipped. Request parameters go in the query string, while the
 * image itself is added as a multipart file named uploaded_file. The result and errorMessage
 * fields are shared by all requests of one call and are overwritten by whichever callback runs
 * last.
 */
package com.app.uparking.API;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.uparking.CALLBACK_LISTENER.ApiStringResponseListener;
import com.app.uparking.MainActivity;
import com.app.uparking.MultipartRequest.MultipartRequest;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.pizidea.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadFileApi {
    private String TAG = "UploadFileApi";

    private Context mContext;
    private ApiStringResponseListener listener;
    /**
     * Set to "1" when an image is skipped and to "0" on any failure, then read after the loop to
     * decide whether to report success when nothing was queued.
     */
    private String result = "";
    private String errorMessage = "";


    public UploadFileApi(Context context) {
        mContext = context;
    }

    public void execute(String token, String fl_type, String fl_type_id, ArrayList<ImageItem> images) {
        // An empty list reports success at once with "1", so callers can go on with nothing to
        // upload.
        if (images.size() > 0) {
            boolean queued = false;
            for (final ImageItem image: images) {
                // Images already hosted on the server are not uploaded again
                if (image.path.toLowerCase().contains(mContext.getResources().getString(R.string.domain_non_prefix))) {
                    result = "1";
                    continue;
                }
                String fl_description;
                if (image.description == null) {
                    fl_description = "";
                } else {
                    fl_description = image.description;
                }

                String url_api = UparkingConst.DOMAIN + "main_api/UploadFile.php";
                // Token, type and type id are inserted as given, while the description goes
                // through Uri.encode; for example "front view" becomes front%20view, so spaces or
                // ampersands in it stay inside its parameter.
                String url = url_api + "?activity=UPLOAD%20PICTURE&token=" + token + "&fl_type=" + fl_type + "&fl_type_id=" + fl_type_id +
                             "&fl_description=" + Uri.encode(fl_description);
                MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);

                            // Success is reported for each successful image, so three uploaded
                            // images give three onCompleted("1") calls, in the order the replies
                            // arrive.
                            if (obj.getString("result").equals("1")) {
                                if (listener != null) {
                                    listener.onCompleted("1");
                                }

                            } else if (obj.getString("result").equals("0")) {
                                result = "0";
                                // The server's title and description are joined with no separator
                                // to form the message shown and passed on.
                                errorMessage = obj.getString("title") + obj.getString("description");
                                if (listener != null && mContext != null) {
                                    ((MainActivity) mContext).errorSnackbar(errorMessage);
                                    listener.onError("", errorMessage);
                                }
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON or lacks result ends up here. A result
                            // other than "1" or "0" enters neither branch, so the listener hears
                            // nothing for that image.
                            result = "0";
                            errorMessage = e.getMessage();
                            if (listener != null && mContext != null) {
                                ((MainActivity) mContext).errorSnackbar(errorMessage);
                                listener.onError("", errorMessage);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result = "0";
                        errorMessage = error.getMessage();
                        if (listener != null && mContext != null) {
                            ((MainActivity) mContext).errorSnackbar(errorMessage);
                            listener.onError("", errorMessage);
                        }
                    }
                });
                multipartRequest.addFile("uploaded_file", image.path);
                ((MainActivity) mContext).addToRequestQueue(multipartRequest);
                queued = true;


            }
            // This covers the case where every image was already hosted: nothing was queued, so
            // success is reported here once. When any request was queued, its own callbacks do the
            // reporting instead.
            if (!queued && result == "1" && listener != null) {
                listener.onCompleted("1");
            }
        } else if (listener != null) {
            listener.onCompleted("1");
        }
    }

    public void setApiReponseListener(ApiStringResponseListener listener) {
        this.listener = listener;
    }

}
