package com.privolin.game.utils.local_notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Schedules local notifications as AlarmManager alarms to TriggerReceiver and keeps each one's
 * options in the "LocalNotificationSet" preferences, by id, so they can be cancelled later.
 */
public class Manager {

    static final String PREFS_NAME = "LocalNotificationSet";
    static final String EXTRA_OPTIONS = "NOTIFICATION_OPTIONS";

    private final Context context;

    private Manager(Context context) {
        this.context = context;
    }

    public static Manager getInstance(Context context) {
        // The application context, so a Manager kept past an activity holds no activity; each call
        // makes a new Manager.
        return new Manager(context.getApplicationContext());
    }

    /**
     * Options: id, text, at (epoch seconds), smallIcon, icon and, for a repeating one, every
     * (second, minute, hour, day or week). One with the id of a scheduled one replaces it.
     */
    public void schedule(JSONObject options) {
        int id = options.optInt("id");
        // Seconds to milliseconds, e.g. at 90 gives 90000. A missing at gives 0, a time already
        // past, so the alarm goes off at once.
        long triggerAt = options.optLong("at") * 1000;
        // A missing or unknown every gives 0, a one-shot alarm.
        long interval = interval(options.optString("every"));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same id gives the same PendingIntent, so scheduling an id again replaces its alarm
        // and carries the newer options.
        PendingIntent operation = operation(id, options.toString());
        if (interval > 0) {
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, operation);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }

        // Keyed by the id as a string; cancelAll parses these keys back to ints.
        getPrefs().edit().putString(String.valueOf(id), options.toString()).commit();
    }

    /**
     * Cancels the alarm of every notification in the set and takes down those shown.
     */
    public void cancelAll() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The set itself is kept here; only cleanAllInfo clears it.
        for (String key : getPrefs().getAll().keySet()) {
            int id = Integer.parseInt(key);
            alarms.cancel(operation(id, null));
            notifications.cancel(id);
        }
    }

    /**
     * Forgets every scheduled notification's options.
     */
    public static void cleanAllInfo(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // The same id gives the same PendingIntent, whatever the options, so cancel finds it.
    private PendingIntent operation(int id, String options) {
        Intent intent = new Intent(context, TriggerReceiver.class);
        intent.setAction(String.valueOf(id));
        if (options != null) {
            intent.putExtra(EXTRA_OPTIONS, options);
        }
        // FLAG_UPDATE_CURRENT puts the newer extras on an existing PendingIntent for this id.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static long interval(String every) {
        // optString gives an empty string for a missing key, so every is never null here and an
        // absent one falls to the default.
        switch (every) {
            case "second":
                return 1000;
            case "minute":
                return 60 * 1000;
            case "hour":
                return AlarmManager.INTERVAL_HOUR;
            case "day":
                return AlarmManager.INTERVAL_DAY;
            case "week":
                // 7 × 86,400,000 = 604,800,000 ms.
                return AlarmManager.INTERVAL_DAY * 7;
            default:
                return 0;
        }
    }
}
