package RxJava;

import android.content.Context;

import com.app.uparking.App;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Stand-in for the RxJava Volley helper (not served): Volley JSON requests as io.reactivex
 * Observables, sent on the app's own request queue (App). Subscribing sends the request, unless
 * addToRequestQueue already did; a request is sent once.
 */
public class VolleyX {
    /** The app's queue (App) is used, so there is nothing to set up. */
    public static void init(Context context) {
    }

    /** The request's reply (then completion) or error; the request is sent when this is subscribed to. */
    public static Observable<JSONObject> from(JSONObjectRequest request) {
        return request.result.doOnSubscribe(d -> addToRequestQueue(request));
    }

    public static void addToRequestQueue(JSONObjectRequest request) {
        if (request.queued.compareAndSet(false, true)) App.getInstance().addToRequestQueue(request);
    }
}
