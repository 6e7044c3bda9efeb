/*
 * Schedules local notifications through the local_notification Manager from static entry points
 * that share one stored context, so init must run first. init and removeNotification both cancel
 * everything scheduled and clear the Manager's saved info. pushMessage builds a JSON description
 * on a worker thread, schedules it and records its id in SharedPreferences. registerNotification
 * stores the user id and starts the service intent, if one was set.
 */
package com.privolin.game.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privolin.game.utils.local_notification.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    private static Context pContext = null;
    private static Intent pServiceIntent = null;
    /**
     * Source of notification ids. removeNotification resets it to 0, but init does not.
     */
    private static int counter = 0;
    private static String userID;

    public static void init(Context context) {
        Notification.pContext = context;

        Manager.getInstance(Notification.pContext).cancelAll();
        Manager.cleanAllInfo(Notification.pContext);
    }

    public static void pushMessage(final String msg, final int delay, final int repeats) {
        Log.e("--- pushMessage", "msg:" + msg + ", delay:" + delay + ", repeats:" + repeats);

        // The id is taken on the calling thread, so ids follow call order even if the worker
        // threads schedule out of order.
        final int id = counter++;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String cachedId = String.valueOf(id);
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", cachedId);
                    json.put("text", msg);
                    // The time is in epoch seconds with the delay added. For example, 5,000,000 ms
                    // and a delay of 60 give 5060.
                    json.put("at", System.currentTimeMillis() / 1000 + delay);
                    json.put("smallIcon", "icon");
                    json.put("icon", "icon");

                    // Codes 1 to 5 choose a repeat interval. Any other value, such as 0, adds no
                    // "every" key.
                    if (repeats == 1) {
                        json.put("every", "day");
                    } else if (repeats == 2) {
                        json.put("every", "hour");
                    } else if (repeats == 3) {
                        json.put("every", "minute");
                    } else if (repeats == 4) {
                        json.put("every", "second");
                    } else if (repeats == 5) {
                        json.put("every", "week");
                    }

                    Manager.getInstance(Notification.pContext).schedule(json);

                    SharedPreferences sharedPref = Notification.pContext.getSharedPreferences("LocalNotificationIds", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The id is stored as both key and value. commit writes synchronously, which
                    // this worker thread can afford.
                    editor.putString(cachedId, cachedId);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setServiceIntent(Intent serviceIntent) {
        Notification.pServiceIntent = serviceIntent;
    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static String getUid() {
        return userID;
    }

    public static void registerNotification(String uid) {
        userID = uid;

        if (pServiceIntent != null) {
            // The service starts only if setServiceIntent was called before this.
            pContext.startService(pServiceIntent);
        }
    }

    public static void removeNotification() {
        counter = 0;

        Manager.getInstance(pContext).cancelAll();
        Manager.cleanAllInfo(pContext);
    }
}
