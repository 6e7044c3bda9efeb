/*
 * Stand-in for the Facebook Android SDK's game-request dialog (send a request to friends). No
 * Facebook here: the friends its user picks are those a test's own call named (pickRecipients,
 * used by the next show only). With recipients picked, the dialog reports success with a new
 * request id and those recipients; with none, it reports cancel. The report comes back as an
 * activity result to the activity that showed it (see CallbackManager.postResult), for the
 * callback registered with registerCallback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameRequestDialog {

    private static final String TAG = "GameRequestDialog";
    private static final int REQUEST_CODE = 0xFB03;
    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final String EXTRA_RECIPIENTS = "recipients";

    private static final ArrayList<String> sPicked = new ArrayList<String>();

    public GameRequestDialog(Activity activity) {
    }

    /** The friends the user picks in the next dialog shown. */
    public static void pickRecipients(String... recipients) {
        sPicked.clear();
        sPicked.addAll(Arrays.asList(recipients));
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID),
                            data.getStringArrayListExtra(EXTRA_RECIPIENTS)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static void show(Activity activity, GameRequestContent content) {
        Log.d(TAG, "show: " + content.getTitle() + " / " + content.getMessage());
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (!sPicked.isEmpty()) {
            data.putExtra(EXTRA_REQUEST_ID, String.valueOf(new Random().nextLong() & Long.MAX_VALUE));
            data.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>(sPicked));
            sPicked.clear();
            resultCode = Activity.RESULT_OK;
        }
        CallbackManager.postResult(activity, REQUEST_CODE, resultCode, data);
    }

    public static final class Result {

        private final String mRequestId;
        private final List<String> mRequestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            mRequestId = requestId;
            mRequestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }
}
