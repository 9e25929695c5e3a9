package com.lorvavan.waweather.Util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, so that helpers without a context of their own can reach
 * resources and preferences.
 */
public class MyApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
