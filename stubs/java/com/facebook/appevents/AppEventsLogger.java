/*
 * Stand-in for the Facebook Android SDK's app-events logger. Nothing leaves the machine: each
 * event is written to the Android log, and nothing else is kept.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored here; the real SDK's logger reads the app's Facebook app id from
        // it.
        return new AppEventsLogger();
    }

    public static void activateApp(Application application, String applicationId) {
        Log.i(TAG, "activateApp: " + application.getPackageName() + ", app id " + applicationId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent: " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "logEvent: " + eventName + " = " + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase: " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase: " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode()
                + " " + parameters);
    }
}
