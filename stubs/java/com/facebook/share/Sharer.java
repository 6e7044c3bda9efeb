/*
 * Stand-in for the Facebook Android SDK's sharer: the result a share reports, its post id.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
