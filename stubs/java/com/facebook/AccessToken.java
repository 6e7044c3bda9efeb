/*
 * Stand-in for the Facebook Android SDK's access token: the signed-in user's token, user id and
 * granted permissions. The current token is set by a finished sign-in (LoginManager) and cleared by
 * logOut; each change is told to the AccessTokenTrackers that are tracking.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        mToken = token;
        mUserId = userId;
        // A null permissions collection throws here, whereas the SDK's token takes it as an empty
        // set.
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        if (old != token) {
            AccessTokenTracker.dispatchChange(old, token);
        }
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
