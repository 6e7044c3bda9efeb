package com.privolin.game.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from the Android system properties that only that vendor sets.
 */
public class RomUtils {

    private static final String TAG = "RomUtils";

    public static boolean isEmui() {
        // Any non-empty value counts, and a failed read counts as not EMUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * android.os.SystemProperties is hidden from apps, hence the reflection; an empty string when
     * the property is unset or cannot be read.
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            // get is a static method, hence the null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "could not read " + key + ": " + e.getMessage());
            return "";
        }
    }
}
