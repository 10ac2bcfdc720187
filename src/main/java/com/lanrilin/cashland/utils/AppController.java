/*
 * Application subclass that keeps process-wide state in static fields: the application context, a
 * singleton reference to itself, and a flag set by the messaging service. It also owns one lazily
 * built Volley request queue, which screens reach through getInstance().addToRequestQueue. Both
 * statics are assigned in onCreate, so getInstance returns null before the application has been
 * created.
 */
package com.lanrilin.cashland.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();
    public static volatile Context appContext;
    public static String size = "";
    public static final String REG_ID = "regId";

    public static Boolean hasPendingNotification = false;

    private RequestQueue requestQueue;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * A null or empty tag falls back to TAG, so every queued request carries a tag that can be
     * used to group or cancel it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * The queue is built on first use with the application context, so it does not hold on to any
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        android.support.multidex.MultiDex.install(this);

        appContext = this.getApplicationContext();

        instance = this;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
