/*
 * Stand-in for the Facebook Android SDK: the error a refused sign-in reports. The stand-in's user
 * never refuses, so nothing here raises it; callers only test for it.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
