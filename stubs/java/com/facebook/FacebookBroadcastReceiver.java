/*
 * Stand-in for the Facebook Android SDK's receiver of the Facebook app's call-result broadcast.
 * There is no Facebook app here, so nothing sends that broadcast; a received one is told to
 * onFailedAppCall when it carries an "error" extra, otherwise to onSuccessfulAppCall.
 */
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_APP_CALL_ID = "app_call_id";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ERROR = "error";

    @Override
    public void onReceive(Context context, Intent intent) {
        String appCallId = intent.getStringExtra(EXTRA_APP_CALL_ID);
        String action = intent.getStringExtra(EXTRA_ACTION);
        Bundle extras = intent.getExtras();
        if (intent.hasExtra(EXTRA_ERROR)) {
            onFailedAppCall(appCallId, action, extras);
        } else {
            onSuccessfulAppCall(appCallId, action, extras);
        }
    }

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
    }

    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
    }
}
