package com.lanrilin.cashland.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.a.a.a.l;
import com.a.a.n;
import com.a.a.o;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();
    public static volatile Context appContext;
    public static String size = "";
    public static final String REG_ID = "regId";

    public static Boolean hasPendingNotification = false;

    private o requestQueue;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        // set the default tag if tag is empty
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = l.a(getApplicationContext());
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

        android.support.multidex.a.a(this);

        appContext = this.getApplicationContext();

        instance = this;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
