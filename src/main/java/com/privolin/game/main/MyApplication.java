/*
 * Process-wide setup that runs once when the application starts, before any activity. It
 * initialises the full-screen helper and starts AppsFlyer attribution tracking with a listener
 * that only logs what comes back. Conversion and attribution maps are written key by key to the
 * debug log under the AppsFlyerLib tag, and failures log their message.
 */
package com.privolin.game.main;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.privolin.game.utils.FullScreenUtils;

import java.util.Map;

public class MyApplication extends Application {

    /**
     * Passed as the developer key to AppsFlyerLib.init.
     */
    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    private static final String TAG = "AppsFlyerLib";

    @Override
    public void onCreate() {
        super.onCreate();

        FullScreenUtils.initFullScreenUtils(this);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each entry is logged as "attribute: name = value"; an empty map logs nothing.
                for (String attrName : conversionData.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // The listener is registered in init before start begins tracking, so conversion results
        // reach it.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }
}
