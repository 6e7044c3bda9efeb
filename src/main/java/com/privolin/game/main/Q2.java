/*
 * Main game activity hosting the native Cocos2dx engine, whose libraries load when the class is
 * first initialised. onCreate installs a crash handler, keeps the screen on in full screen, starts
 * the notification, SDK, utility, Facebook and HelpShift helpers, and asks for location permission
 * through Q2PermissionsDispatcher. Lifecycle callbacks are forwarded to NGamesAgent, the location
 * tool and GoogleStore. A static flag records whether the activity is in the foreground.
 */
package com.privolin.game.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.privolin.game.lib.QTZLib;
import com.privolin.game.utils.FullScreenUtils;
import com.privolin.game.utils.Notification;
import com.privolin.game.utils.Q2Utils;
import com.privolin.game.utils.QCrashHandler;
import com.privolin.game.utils.QLocationTool;
import com.privolin.game.utils.fbapi.FBShareAPI;
import com.privolin.game.utils.sdk.GoogleStore;
import com.privolin.game.utils.sdk.HelpShiftSDK;
import com.privolin.game.utils.sdk.QJavaSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.quavovio.dynastywarlords.R;

import permissions.dispatcher.PermissionRequest;

public class Q2 extends Cocos2dxActivity {

    public static final String TAG = "Q2";
    /**
     * Set in onCreate to the most recently created instance, giving static callers access to the
     * activity.
     */
    public static Q2 instance;
    /**
     * True between onResume and onPause; read through isActivityVisible.
     */
    private static boolean activityVisible = false;

    static {
        // The shared C++ runtime is loaded ahead of the game library.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash Handler Init
        Thread.setDefaultUncaughtExceptionHandler(new QCrashHandler(this));

        instance = this;
        // Keep screen on
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fullscreen
        FullScreenUtils.showRealFullScreen(this.getWindow());

        // 321 SDK Init
        Notification.init(this);
        QJavaSDK.defaultQJavaSDK().initialized(this);

        // Switch Location Init
        Q2PermissionsDispatcher.locationInitWithPermissionCheck(this);

        // Q2 Utils Init
        Q2Utils.init(this);
        // QTZLib keeps this activity in a static field so getActivity can return it.
        QTZLib.init(this);

        // Facebook
        FBShareAPI.initFBShare();

        // HelpShift
        HelpShiftSDK.install(this);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Runs only once both location permissions are granted, either at startup or after the request
     * result.
     */
    void locationInit() {
        QLocationTool.getInstance().init(this);
    }

    void showRationale(final PermissionRequest request) {
        // No dialog is shown; the system permission request starts right away.
        request.proceed(); //proceed is to continue the request
    }

    /**
     * A denial is only logged, and the game keeps running without location.
     */
    void permissionDenied() {
        Log.e(Q2.TAG, "ACCESS_COARSE_LOCATION permissionDenied");
    }

    void permissionNeverAskAgain() {
        Log.e(Q2.TAG, "ACCESS_COARSE_LOCATION OnNeverAskAgain");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Q2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again in onPause, so isActivityVisible reflects foreground state.
        activityVisible = true;
        // 321 SDK Implementation
        NGamesAgent.resume();

        // Switch Location Service Implementation
        QLocationTool.getInstance().resume();

        GoogleStore.onResume();
        AppEventsLogger.activateApp(getApplication(), getString(R.string.facebook_app_id));
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;

        // 321 SDK Implementation
        NGamesAgent.pause();

        // Switch Location Service Implementation
        QLocationTool.getInstance().pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NGamesAgent.restart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to NGamesAgent.
        NGamesAgent.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NGamesAgent.saveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NGamesAgent.configurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        // NGamesAgent and the pop-up view are torn down only if QJavaSDK reports it finished
        // initialising, and this happens before super.onDestroy.
        if(QJavaSDK.getHasInit()) {
            NGamesAgent.destroy();
            PopWindowManager.removePopView(this);
        }

        super.onDestroy();

        // Location and store cleanup run after the base class teardown.
        QLocationTool.getInstance().destroy();

        GoogleStore.destroy();
    }

    @Override
    public void destroy()
    {
        // Routes the engine's destroy call into the same cleanup that the system lifecycle uses.
        onDestroy();
    }
}
