/*
 * Stand-in for the Facebook Android SDK's share dialog. No Facebook here: the dialog can always
 * show, and its user posts what it is shown. The content is kept as the last shared (lastShared),
 * and success with a new post id comes back as an activity result to the dialog's activity (see
 * CallbackManager.postResult), for the callback registered with registerCallback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.Random;

public class ShareDialog {

    private static final String TAG = "ShareDialog";
    private static final int REQUEST_CODE = 0xFB02;
    private static final String EXTRA_POST_ID = "post_id";

    private static ShareContent sLastShared;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Ignores contentType and answers true; the SDK's canShow answers per content type whether any
     * share mode can show it.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        Log.d(TAG, "show: " + content.getClass().getSimpleName());
        sLastShared = content;
        Intent data = new Intent();
        data.putExtra(EXTRA_POST_ID, String.valueOf(new Random().nextLong() & Long.MAX_VALUE));
        CallbackManager.postResult(mActivity, REQUEST_CODE, Activity.RESULT_OK, data);
    }

    /** The content the dialog last posted, or null. */
    public static ShareContent lastShared() {
        return sLastShared;
    }
}
