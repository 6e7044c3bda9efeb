/*
 * Stand-in for the AppsFlyer attribution SDK: there is no attribution server here, so every call
 * only logs what it is given (tag "AppsFlyerLib").
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String mDevKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public static void setAppsFlyerKey(String key) {
        INSTANCE.mDevKey = key;
        Log.i(TAG, "setAppsFlyerKey: " + key);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking: " + context.getPackageName() + " key " + INSTANCE.mDevKey);
    }

    /**
     * The listener is never called here, only logged as present or not; the real SDK reports
     * conversion results to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        Log.i(TAG, "init: " + devKey + " listener " + (listener != null));
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start: " + context.getPackageName() + " key " + mDevKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues);
    }
}
