/*
 * Stand-in for the Facebook Android SDK: the callback that sign-in and the dialogs report to.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
