/*
 * Stand-in for the Facebook Android SDK's sign-in manager. No Facebook here: it plays one user who
 * signs in and grants every permission asked. A sign-in reports back as an activity result to the
 * activity that asked (see CallbackManager.postResult); when that activity forwards it to its
 * CallbackManager, the token becomes the current AccessToken and the callback registered there is
 * told of success with a LoginResult. logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final int REQUEST_CODE = 0xFB01;
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager sInstance;

    /** The one user who signs in on this machine, the same at every sign-in of this run. */
    private final String mUserId =
            String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID),
                        data.getStringArrayListExtra(EXTRA_PERMISSIONS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * There is no permission check here; the SDK throws FacebookException when a publish
     * permission is passed.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * There is no permission check here; the SDK throws FacebookException when a read permission
     * is passed to a publish sign-in.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        // The new token holds the permissions asked, and those the signed-in user granted before.
        ArrayList<String> granted = new ArrayList<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            for (String permission : current.getPermissions()) {
                if (!granted.contains(permission)) {
                    granted.add(permission);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        data.putExtra(EXTRA_USER_ID, mUserId);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        CallbackManager.postResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }
}
