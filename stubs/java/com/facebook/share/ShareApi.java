/*
 * Stand-in for the Facebook Android SDK's direct (dialog-less) share. Nothing leaves the machine:
 * the post is accepted here, kept as the last shared content (lastShared), and success with a new
 * post id is reported to the callback on the main looper.
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

import java.util.Random;

public final class ShareApi {

    private static ShareContent sLastShared;

    private ShareApi() {
    }

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        sLastShared = content;
        final String postId = String.valueOf(new Random().nextLong() & Long.MAX_VALUE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }

    /** The content the last share posted, or null. */
    public static ShareContent lastShared() {
        return sLastShared;
    }
}
