/*
 * Stand-in for the Facebook Android SDK's Graph API request. Nothing leaves the machine: the "me"
 * request is answered here, on the main thread, with the id and name of the token's user
 * (see Profile); without a token it answers with an error and no object.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * This returns nothing, unlike the SDK, whose executeAsync returns the GraphRequestAsyncTask
     * it started.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAccessToken == null) {
                    mCallback.onCompleted(null,
                            new GraphResponse(null, "no access token: not signed in"));
                    return;
                }
                Profile me = new Profile(mAccessToken);
                JSONObject object = new JSONObject();
                try {
                    object.put("id", me.getId());
                    object.put("name", me.getName());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mCallback.onCompleted(object, new GraphResponse(object, null));
            }
        });
    }
}
