/*
 * Stand-in for the Facebook Android SDK's entry point. There is no Facebook here, so starting the
 * SDK sets nothing up; it only logs the app it was started for.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize: " + context.getPackageName());
    }
}
