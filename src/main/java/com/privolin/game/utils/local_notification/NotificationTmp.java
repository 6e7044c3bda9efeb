/*
 * Holds a platform notification together with the id it was built under. show posts it through
 * NotificationManager, so showing another notification with the same id replaces the one on
 * screen.
 */
package com.privolin.game.utils.local_notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * A built local notification, ready to show under its id.
 */
public class NotificationTmp {

    private final Context context;
    private final int id;
    private final android.app.Notification notification;

    NotificationTmp(Context context, int id, android.app.Notification notification) {
        this.context = context;
        this.id = id;
        this.notification = notification;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
