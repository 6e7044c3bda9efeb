/*
 * Keeps the context stored by init for reading the device's ANDROID_ID, and passes exit requests
 * to the shared Q2 instance.
 */
package com.privolin.game.utils;

import android.content.Context;
import android.provider.Settings;

import com.privolin.game.main.Q2;

public class Q2Utils {
    private static Context pContext = null;

    public static void init(Context context) {
        Q2Utils.pContext = context;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(Q2Utils.pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void exitGame(){
        Q2.instance.destroy();
    }
}
