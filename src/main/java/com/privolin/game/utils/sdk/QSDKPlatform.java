/*
 * Platform number that QJavaSDK.init matches to build an NGamesSDK.
 */
package com.privolin.game.utils.sdk;

public class QSDKPlatform {
    public final static int ePlatform_NGames   = 18;
}
