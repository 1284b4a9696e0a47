/*
 * Keeps one process-wide Application instance and one lazily built Volley queue that the other
 * code reaches through static getInstance(). onCreate stores the static instance and the analytics
 * handle, and attachBaseContext installs multidex before either runs. Requests added with the
 * single-argument addToRequestQueue get a 30-second timeout and no caching.
 */
package com.app.uparking;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application {
    public static final String TAG = "VolleyPatterns";
    private RequestQueue mRequestQueue;
    private static App sInstance;
    public FirebaseAnalytics mFirebaseAnalytics;
    public static String SMSMessage = "";

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Set in onCreate, so getInstance() returns null if it is called before the Application
        // has been created.
        sInstance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class that lives outside the primary dex is
        // loaded.
        MultiDex.install(this);
    }

    public static synchronized App getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Runs on every call, including each enqueue, so no response is ever served from the
        // Volley disk cache.
        mRequestQueue.getCache().clear();
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (req != null) {
            // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            req.setShouldCache(false);
            getRequestQueue().add(req);
        } else {
            // A null request is not enqueued; the user gets an error dialog instead.
            UparkingConst.dialogMessage(this, "", "網路連線異常, 請重新操作", "確定", "", "0");
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
        // requests; this overload keeps the request's own retry policy and caching.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never built nothing is pending, and this avoids creating one just to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
