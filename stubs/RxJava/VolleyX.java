package RxJava;

import android.content.Context;

import com.app.uparking.App;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Stand-in for the RxJava Volley helper (not served): Volley JSON requests as io.reactivex
 * Observables, sent on the app's own request queue (App).
 */
public class VolleyX {
    /** The app's queue (App) is used, so there is nothing to set up. */
    public static void init(Context context) {
    }

    /** The request's reply (then completion) or error, once the request has been queued with addToRequestQueue. */
    public static Observable<JSONObject> from(JSONObjectRequest request) {
        return request.result;
    }

    public static void addToRequestQueue(JSONObjectRequest request) {
        App.getInstance().addToRequestQueue(request);
    }
}
