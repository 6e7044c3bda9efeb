/*
 * Turns a scheduled notification's JSON options into a NotificationTmp. build reads the text, icon
 * names and id from the options given at construction. On Android 8 and later it first makes the
 * notification channel. It then wraps the platform notification with its id, ready for showing.
 */
package com.privolin.game.utils.local_notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import org.json.JSONObject;

/**
 * Builds the Android notification a scheduled one shows: the app's name over the options' text,
 * the options' icons (drawable names), opening the game when tapped.
 */
public class Builder {

    /**
     * Every local notification uses this one channel. Creating a channel whose id already exists
     * keeps the existing channel, so repeated builds do not add channels.
     */
    static final String CHANNEL_ID = "local_notification";

    private final Context context;
    private final JSONObject options;

    public Builder(Context context, JSONObject options) {
        this.context = context;
        this.options = options;
    }

    public NotificationTmp build() {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        android.app.Notification.Builder builder;
        // Channels exist only from API 26, so older versions use the builder without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        builder.setContentTitle(appName)
                .setContentText(options.optString("text"))
                .setSmallIcon(drawable(options.optString("smallIcon")))
                .setAutoCancel(true);
        // getIdentifier gives 0 when no drawable has that name, so an absent or unknown icon name
        // leaves the large icon unset.
        int icon = drawable(options.optString("icon"));
        if (icon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        }
        // A tap opens the app's launch activity. If the package has no launcher activity, the
        // notification gets no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // optInt reads a missing or non-numeric id as 0.
        return new NotificationTmp(context, options.optInt("id"), builder.build());
    }

    /**
     * Looks up a drawable resource by name in this app's own package.
     */
    private int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
