/*
 * Stand-in for the Facebook Android SDK's share-content base: what ShareDialog and ShareApi share.
 */
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
