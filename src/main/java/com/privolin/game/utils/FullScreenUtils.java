/*
 * Sets an Android window to fill the whole screen and reports whether the screen has a display
 * cutout. showRealFullScreen sets the fullscreen flags. On API 28 and later it asks for short-edge
 * cutout layout and records a detected cutout in a shared volatile flag once the view is attached.
 * On older releases it applies ROM-specific flags by reflection when RomUtils recognises the ROM.
 * isCutoutScreen combines that flag with ROM-specific probes, some of which return false until
 * initFullScreenUtils has stored a context. The reflective probes catch their exceptions and
 * answer false.
 */
package com.privolin.game.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FullScreenUtils {
    private static final String TAG = "FullScreenUtils";
    /**
     * Stays null until initFullScreenUtils runs. The probes that need it return false until then.
     */
    private static Context appContext = null;

    public static void initFullScreenUtils(Context context) {
        appContext = context;
    }

    /**
     * This flag is written by a Runnable posted to the UI thread and may be read from other
     * threads. It is only ever set to true.
     */
    private static volatile boolean isCutoutScreen = false;

    /**
     * Evaluation short-circuits, so once the flag is true no probe runs. Otherwise the five probes
     * run in order on every call, each logging. On API 28+ the flag is still false until the
     * posted cutout check has executed.
     */
    public static boolean isCutoutScreen() {
        return isCutoutScreen || isHuaweiSupport()||isXiaoMiSupport()||isOppoSupport()|| isVivoSupport()|| isMeizuSuppor();
    }

    public static void showRealFullScreen(final Window w) {
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = w.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = w.getAttributes();
            // Short-edge mode lets content extend into the cutout area along the short edges of
            // the screen.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(attributes);

            // getRootWindowInsets returns null until the decor view is attached, so the cutout
            // check is posted to run later on the UI thread.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null && displayCutout.getBoundingRects().size() > 0) {
                        isCutoutScreen = true;
                        Log.i(TAG, "Current device is CutoutScreen");
                    }
                    else
                    {
                        Log.i(TAG, "Current device is not CutoutScreen");
                    }
                }
            });
        } else if (RomUtils.isEmui()) {
            showFullSreenInHuawei(w);
        } else if (RomUtils.isMiui()) {
            showFullSreenInXiaomi(w);
        }

        // This runs on every path. It makes the system bar areas transparent so the game content
        // shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }

        int option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The flags are ORed into the current visibility, so flags set earlier are kept.
        int vis = decorView.getSystemUiVisibility();
        vis |= option;
        decorView.setSystemUiVisibility(vis);
    }

    private static boolean isHuaweiSupport() {
        Log.i(TAG, "Call isHuaweiSupport");
        if (appContext == null) {
            Log.e(TAG, "appContext has not init");
            return false;
        }
        boolean ret = false;

        try {
            ClassLoader cl = appContext.getClassLoader();
            // If the class is absent, ClassNotFoundException is caught and the result stays false.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A static method is being invoked, so the receiver argument is ignored. The Boolean
            // result is unboxed.
            ret = (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean isXiaoMiSupport() {
        Log.i(TAG, "Call isXiaoMiSupport");

        boolean ret = false;

        try {
            // Only a value that parses to 1 counts as a notch. "0" or other numbers give false,
            // and non-numeric text lands in the catch as a NumberFormatException.
            String ro = RomUtils.getSystemProperty("ro.miui.notch");
            if (ro.isEmpty()) {
                return false;
            }

            int retVal = Integer.parseInt(ro);
            if (retVal == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "could not get ro.miui.notch property:" + e.getMessage());
        }
        return ret;
    }

    private static boolean isOppoSupport() {
        Log.i(TAG, "Call isOppoSupport");
        if (appContext == null) {
            Log.e(TAG, "appContext has not init");
            return false;
        }

        // A plain PackageManager feature query, with no reflection, so there is no try block.
        return appContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean isVivoSupport() {
        Log.i(TAG, "Call isVivoSupport");
        if (appContext == null) {
            Log.e(TAG, "appContext has not init");
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader cl = appContext.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The feature id 0x20 means notch; a missing class or method
            // yields false.
            ret = (Boolean) get.invoke(ftFeature, 0x00000020);   //int NOTCH = 0x00000020;//是否有凹槽
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "could not get vivo isFeatureSupport property:" + e.getMessage());
        }
        return ret;
    }

    private static boolean isMeizuSuppor()
    {
        Log.i(TAG, "Call isMeizuSuppor");
        boolean ret = false;
        try {
            // Class.forName uses the caller's class loader, so this probe works even before
            // initFullScreenUtils.
            final Class<?> flymeFeatureCls = Class.forName("flyme.config.FlymeFeature");
            final Field isFringeDevice = flymeFeatureCls.getDeclaredField("IS_FRINGE_DEVICE");
            // A static field is read, so the receiver passed is null.
            ret = (Boolean) isFringeDevice.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "could not get vivo isFeatureSupport property:" + e.getMessage());
        }
        return ret;
    }

    private static void showFullSreenInHuawei(Window window) {
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams attr = window.getAttributes();

        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attr);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            // Any reflection failure here is logged and the window is left as it was.
            final int FLAG_NOTCH_SUPPORT = 0x00010000;
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
            Log.e(TAG, "could not showFullSreenInHuawei :" + e.getMessage());
        }
    }

    private static void showFullSreenInXiaomi(Window w) {
        if (w == null) {
            return;
        }

        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            // The method is looked up by reflection. Where it does not exist, the exception lands
            // in the catch and only an info line is logged.
            method.invoke(w, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            Log.i(TAG, "addExtraFlags not found.");
        }
    }
}
