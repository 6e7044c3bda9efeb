/*
 * Stand-in for the Facebook Android SDK's app-invite dialog. App invites are not available here:
 * canShow is false, and a dialog shown anyway reports an error, as an activity result to the
 * activity that showed it (see CallbackManager.postResult), for the callback registered with
 * registerCallback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";
    private static final int REQUEST_CODE = 0xFB04;
    private static final String EXTRA_ERROR = "error";

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data.getExtras()));
                } else {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                }
            }
        });
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.d(TAG, "show: " + content.getApplinkUrl() + " / " + content.getPreviewImageUrl());
        Intent data = new Intent();
        data.putExtra(EXTRA_ERROR, "App invites are not available");
        CallbackManager.postResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
    }

    public static final class Result {

        private final Bundle mData;

        private Result(Bundle data) {
            mData = data;
        }

        public Bundle getData() {
            return mData;
        }
    }
}
