package com.privolin.game.utils.local_notification;

import android.util.Log;

/**
 * Basic receiver for local notifications. Behavior can be extended by subclassing this class.
 */
public class TriggerReceiver extends AbstractTriggerReceiver {

    @Override
    public void onTrigger(NotificationTmp notification, boolean wasInBackground) {
        Log.i("cocos2dnot","on trigger");
        notification.show();
    }

    @Override
    public NotificationTmp buildNotification(Builder builder)
    {
        // Builds the notification unchanged from the builder.
        return builder.build();
    }
}
