package com.common.theone.base;

import android.app.Application;
import android.content.Context;

import com.ixmebex.analytics.request.ApiManager;

/**
 * The SDK's Application: keeps the context that the SDK reads its settings through and starts
 * its network client.
 */
public class TheoneSDKApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ApiManager.init();
    }
}
