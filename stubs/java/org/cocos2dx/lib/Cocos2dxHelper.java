/*
 * Stand-in for the cocos2d-x engine's helper (Java side): the engine's settings are read from the
 * properties file assets/cocos2dx.properties (IS_OBB, OBB_SIZE, GOOGLE_PUBLIC_KEY), and the OBB path
 * the launcher finds is kept for the engine's file reader.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Cocos2dxHelper {

    private static final String TAG = "Cocos2dxHelper";
    private static final String PROPERTIES_FILE = "cocos2dx.properties";

    private static Context sContext;
    private static Properties sProperties;
    private static String sObbPath;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static String getProperty(String key) {
        if (sProperties == null) {
            if (sContext == null) {
                return null;
            }
            Properties properties = new Properties();
            try (InputStream in = sContext.getAssets().open(PROPERTIES_FILE)) {
                properties.load(in);
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + PROPERTIES_FILE, e);
            }
            sProperties = properties;
        }
        return sProperties.getProperty(key);
    }

    public static void setObbPath(String path) {
        sObbPath = path;
    }

    public static String getObbPath() {
        return sObbPath;
    }
}
