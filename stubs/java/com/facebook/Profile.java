/*
 * Stand-in for the Facebook Android SDK's user profile: the profile of the signed-in user, taken
 * from the current access token (its user id, and a name made from that id).
 */
package com.facebook;

public final class Profile {

    private final String mId;
    private final String mName;

    Profile(AccessToken token) {
        mId = token.getUserId();
        mName = "Facebook User " + token.getUserId();
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
