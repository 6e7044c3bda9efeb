/*
 * Builds the game activity Q2 under Robolectric and checks what its setup and lifecycle wire up:
 * the crash handler, window flags and cutout handling, cleared local notifications, the shared
 * activity references, location through the permission callback, and the teardown exitGame runs.
 * tearDown puts back the runner's default uncaught-exception handler, because setup installs a
 * process-wide one, and destroys the SDK state NGamesAgent holds so the next test starts without
 * it. Most tests call idle after setup so work Q2 posts to the main looper has run before anything
 * is asserted.
 */
package com.privolin.game.main;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.privolin.game.lib.QTZLib;
import com.privolin.game.utils.FullScreenUtils;
import com.privolin.game.utils.Q2Utils;
import com.privolin.game.utils.QCrashHandler;
import com.privolin.game.utils.QLocationTool;
import com.privolin.game.utils.local_notification.Manager;
import com.privolin.game.utils.sdk.GoogleStore;
import com.privolin.game.utils.sdk.QJavaSDK;
import com.weldavel.game321sdk.util.NGamesAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartShadows.Settings.class, StartShadows.LogoExit.class})
public class Q2Test {
    static final String[] LOCATION = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private final Application app = RuntimeEnvironment.getApplication();
    // Taken when the test object is made, before any Q2 replaces the default handler.
    private final Thread.UncaughtExceptionHandler runnersHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(runnersHandler);
        NGamesAgent.destroy(); // the SDK state share init made (Q2 ends it only once the SDK has logged in)
    }

    private static void idle() {
        // Runs every task due now on the paused main looper, leaving the clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupAndLifecycle() throws Exception {
        // One notification 60 seconds ahead (the time is in epoch seconds) gives one alarm, so
        // setup clearing it can be seen.
        Manager.getInstance(app).schedule(new JSONObject("{\"id\":7,\"text\":\"old\",\"at\":" + (System.currentTimeMillis() / 1000 + 60) + "}"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        ActivityController<Q2> c = Robolectric.buildActivity(Q2.class).setup();
        Q2 q2 = c.get();
        // Lets work Q2 posted during setup finish before the checks.
        idle();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof QCrashHandler);
        int flags = q2.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The last FullScreenUtils log line; without the cutout shadow there is no cutout.
        assertEquals("Current device is not CutoutScreen", last("FullScreenUtils"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The preference file of scheduled notifications is emptied along with the alarm.
        assertTrue(app.getSharedPreferences("LocalNotificationSet", Context.MODE_PRIVATE).getAll().isEmpty());
        // Q2 is set as the activity of each of these holders.
        assertSame(q2, Q2.instance);
        assertSame(q2, QJavaSDK.getContext());
        assertSame(q2, Cocos2dxActivity.getContext());
        assertSame(q2, QTZLib.getActivity());
        NGamesAgent.facebookShare(q2, "title", "description", "https://example.org/", ""); // share init
        idle();
        // The toast appears only after idle has run the posted share work.
        assertEquals("share success", ShadowToast.getTextOfLatestToast());

        // Visibility follows resume and pause.
        assertTrue(Q2.isActivityVisible());
        c.pause();
        assertFalse(Q2.isActivityVisible());
        c.resume();
        assertTrue(Q2.isActivityVisible());
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // The latest message for the tag; throws when the tag logged nothing.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void locationAsksThroughTheDispatcherTakesNetworkBeforeGpsAndAnswersTheCoord() {
        ActivityController<Q2> c = Robolectric.buildActivity(Q2.class).setup();
        Q2 q2 = c.get();
        PermissionsRequest asked = shadowOf(q2).getLastRequestedPermission();
        // Q2 asks for both location permissions with code 1 during setup.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        // A mixed answer while the app holds neither permission: the test expects the
        // never-ask-again log line first and no location listener.
        q2.onRequestPermissionsResult(1, LOCATION, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("ACCESS_COARSE_LOCATION OnNeverAskAgain", ShadowLog.getLogsForTag(Q2.TAG).get(0).msg);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Pause, grant, answer, resume mirrors the system permission dialog covering the activity.
        c.pause(); // behind the system's permission dialog
        shadowOf(app).grantPermissions(LOCATION);
        q2.onRequestPermissionsResult(1, LOCATION, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        c.resume();
        // With both providers on, only network gets a listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Before any fix the coordinate reads "2;Error;0.0;0.0"; after one it is "1;OK;" then
        // latitude and longitude.
        assertEquals("2;Error;0.0;0.0", QLocationTool.getCurrentCoord());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // Delivered to the network listener; idle runs the delivery before the coordinate is read.
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("1;OK;48.8566;2.3522", QLocationTool.getCurrentCoord());

        c.pause();
        // Pausing removes every location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // With network off, the next grant falls back to GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        q2.onRequestPermissionsResult(1, LOCATION, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        c.resume();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void crashIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
        // Set before Q2 starts, so it becomes the previous handler the crash handler hands on to.
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        // Setup installs QCrashHandler, which keeps the handler set above.
        Robolectric.buildActivity(Q2.class).setup();
        // The thread name is expected in the logged crash message.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        }, "GLThread");
        game.start();
        // The handler runs on the dying thread, so joining makes sure it finished before the
        // checks.
        game.join();
        assertEquals(1, handedOn.size());
        assertEquals("boom", handedOn.get(0).getMessage());
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("QCrashHandler").get(0);
        assertTrue(logged.msg.contains("GLThread"));
        // The logged throwable is the very object handed on, not a copy or wrapper.
        assertSame(handedOn.get(0), logged.throwable);
    }

    /** The only test that shows a cutout: FullScreenUtils keeps a cutout once seen, for the process. */
    @Test
    @Config(shadows = StartShadows.Cutout.class)
    public void fullScreenAndCutoutFromTheVendorOrTheScreen() {
        // No vendor flag and no cutout seen yet.
        assertFalse(FullScreenUtils.isCutoutScreen());
        // The vendor property turns the answer on and off, so it is read on each call while no
        // cutout has been seen.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(FullScreenUtils.isCutoutScreen());
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertFalse(FullScreenUtils.isCutoutScreen());
        // A vendor system feature counts as well, read through the package manager.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(FullScreenUtils.isCutoutScreen()); // the vendor checks have MyApplication's context
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);

        // An 80 px top inset with a cutout rectangle from x 400 to 680, so 280 px wide, reported
        // to Q2's window by the shadow.
        StartShadows.Cutout.cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        Q2 q2 = Robolectric.buildActivity(Q2.class).setup().get();
        idle();
        // Cleared right after setup, yet the next check is still true.
        StartShadows.Cutout.cutout = null;
        assertTrue(FullScreenUtils.isCutoutScreen());
        WindowManager.LayoutParams attrs = q2.getWindow().getAttributes();
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        // Short-edges mode lets the layout extend into the cutout area.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attrs.layoutInDisplayCutoutMode);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with ui checks just these five flags and ignores any others set.
        assertEquals(ui, q2.getWindow().getDecorView().getSystemUiVisibility() & ui);
    }

    @Test
    public void androidIdAndExitGameRunsQ2sTeardown() {
        // Granted up front, so setup registers the network listener without a request.
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Q2 q2 = Robolectric.buildActivity(Q2.class).setup().get();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // The value written to secure settings is what getAndroidID reads back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", Q2Utils.getAndroidID());

        // init registers a receiver for billing purchase updates.
        GoogleStore.init();
        idle();
        assertEquals(1, billingReceivers());

        // exitGame removes the location listener and unregisters the billing receiver.
        Q2Utils.exitGame();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(0, billingReceivers());
    }

    private int billingReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Counts receivers by this action only, so other receivers Q2 registers do not change
            // the number.
            n += w.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED") ? 1 : 0;
        }
        return n;
    }
}
