/*
 * Sends analytics events to AppsFlyer and logs every call under the "cocos2d" tag. Plain events
 * must pass a name whitelist first; purchases do not.
 */
package com.privolin.game.utils.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.privolin.game.main.Q2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Statistics {

    /**
     * Whitelist filled once in the static block. Names must match exactly, so "login" is sent
     * while "Login" or "lv20" is only logged.
     */
    private static Set<String> trackedEvents = new HashSet<>();

    static {
        trackedEvents.add("open");
        trackedEvents.add("register");
        trackedEvents.add("login");
        trackedEvents.add("tutorial started");
        trackedEvents.add("role page");
        trackedEvents.add("activation");
        trackedEvents.add("lv10");
        trackedEvents.add("alliance");
        trackedEvents.add("lv15");
    }

    /**
     * serverId and roleLevel reach only the log line, and the event is sent with an empty value
     * map.
     */
    public static void track(String serverId, String eventName, int roleLevel) {
        if (!TextUtils.isEmpty(eventName) && trackedEvents.contains(eventName)) {
            Map<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(Q2.instance, eventName, eventValue);
        }
        Log.i("cocos2d", String.format("track: %s, %s, %d", serverId, eventName, roleLevel));
    }

    public static void trackPayment(String productId, float productPrice, String currency, int roleLevel) {
        // Only revenue and currency are sent; productId and roleLevel appear only in the log.
        Map<String, Object> eventValue = new HashMap<String, Object>(4);
        eventValue.put("af_revenue", productPrice);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(Q2.instance, "purchase", eventValue);
        Log.i("cocos2d", String.format("purchase: %s, %f, %s, %d", productId, productPrice, currency, roleLevel));
    }

}
