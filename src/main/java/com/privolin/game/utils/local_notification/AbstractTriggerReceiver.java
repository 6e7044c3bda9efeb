package com.privolin.game.utils.local_notification;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a scheduled notification's alarm: builds the notification from the options the alarm
 * carries and hands it to onTrigger.
 */
public abstract class AbstractTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject options;
        try {
            // Options that do not parse end the alarm here, with nothing shown.
            options = new JSONObject(intent.getStringExtra(Manager.EXTRA_OPTIONS));
        } catch (JSONException e) {
            Log.e("cocos2dnot", "alarm without notification options");
            return;
        }
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        // This is read before onTrigger runs, so it tells whether the app was in the foreground
        // when the alarm came, not after handling it.
        boolean wasInBackground = state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        onTrigger(buildNotification(new Builder(context, options)), wasInBackground);
    }

    /**
     * Called when the notification's time has come.
     */
    public abstract void onTrigger(NotificationTmp notification, boolean wasInBackground);

    /**
     * Makes the notification from a builder that already holds its options.
     */
    public abstract NotificationTmp buildNotification(Builder builder);
}
