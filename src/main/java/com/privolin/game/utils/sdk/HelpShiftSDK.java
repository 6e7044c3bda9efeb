/*
 * Keeps the Context passed to install in a static field; showConversation and showFAQs have empty
 * bodies.
 */
package com.privolin.game.utils.sdk;

import android.content.Context;

public class HelpShiftSDK {

    public static Context pContext;

    static public void install(Context pContext) {
        HelpShiftSDK.pContext = pContext;
    }

    public static void showConversation() {
    }

    public static void showFAQs() {
    }
}
