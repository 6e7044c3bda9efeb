/*
 * Drives the manifest's launcher activity under Robolectric: its permission request on start, the
 * rationale dialog and refusals that quit, the logo timer that counts only foreground time before
 * opening Q2, and the expansion-file path handed to the engine and QTZLib. The StartShadows
 * classes named in @Config keep a property set read as settings and a counter of exits, and reset
 * empties both before each test. launch resolves the launcher from the manifest instead of naming
 * Logo, so the first test also proves which activity the manifest launches.
 */
package com.privolin.game.main;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.privolin.game.lib.QTZLib;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavovio.dynastywarlords.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartShadows.Settings.class, StartShadows.LogoExit.class})
public class LogoTest {
    // Order matters: assertArrayEquals compares it with the requested array in order, and PERMS[1]
    // is the one given a rationale below.
    static final String[] PERMS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    // Compared exactly with the latest toast's text.
    static final String QUIT = "Sorry, the game did not get the necessary permissions and will quit";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Both are static, so without clearing, exit counts and settings would carry over from an
        // earlier test.
        StartShadows.Settings.set.clear();
        StartShadows.LogoExit.exits = 0;
    }

    /** Starts the activity that the manifest's launcher names, as the launcher does. */
    static ActivityController<? extends Activity> launch(Application app) throws Exception {
        // The same intent a home screen sends; setPackage limits resolution to this app.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        // setup runs create, start, post-create, resume and makes the window visible, so the
        // permission request is already made on return.
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward, running each task that falls due within
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchAsksPermissionsShowsTheLogoThreeSecondsOfForegroundThenOpensQ2() throws Exception {
        // The manifest's application class has already been created, and its start call is
        // expected in the AppsFlyerLib log tag.
        assertTrue(app instanceof MyApplication);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.startsWith("start: " + app.getPackageName())));

        ActivityController<? extends Activity> c = launch(app);
        Activity logo = c.get();
        assertSame(Logo.class, logo.getClass());
        PermissionsRequest asked = shadowOf(logo).getLastRequestedPermission();
        // Request code 0 is the one the result below answers.
        assertEquals(0, asked.requestCode);
        assertArrayEquals(PERMS, asked.requestedPermissions);
        // Robolectric reports no rationale by default, so no dialog comes before the request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Empties the started-activity queue, so the later check sees only what the timer starts.
        shadowOf(app).clearNextStartedActivities(); // the request
        c.pause(); // behind the system's permission dialog
        shadowOf(app).grantPermissions(PERMS);
        // The result arrives while paused and the permissions are granted first, as the system
        // does it.
        logo.onRequestPermissionsResult(0, PERMS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        c.resume();
        assertTrue(logo.findViewById(R.id.logo).isShown());
        assertFalse(logo.findViewById(R.id.progressBar1).isShown()); // no download here
        // 1000 ms of foreground is counted; the 10000 ms in the background that follow must not
        // finish the timer.
        idle(1000);
        c.pause().stop();
        idle(10000); // in the background: not counted
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back in front: 1000 + 1900 = 2900 ms, under three seconds, so nothing has started; 200
        // ms more passes 3000 and Q2 opens.
        c.restart().start().resume();
        idle(1900); // (resuming takes a few frames of the clock)
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(logo.isFinishing());
        idle(200);
        assertEquals(Q2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The fade-in enter animation shows the start of Q2 came with a pending transition.
        assertEquals(R.anim.q2_fade_in, shadowOf(logo).getPendingTransitionEnterAnimationResourceId());
        assertTrue(logo.isFinishing());
        // Handing on to Q2 does not go through the counted exit.
        assertEquals(0, StartShadows.LogoExit.exits);
    }

    @Test
    public void rationaleGrantAsksAgainWhileExitOrARefusalToastsAndQuits() throws Exception {
        // A rationale due for the second permission makes the logo show its dialog instead of
        // asking at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[1], true);
        Activity logo = launch(app).get();
        AlertDialog why = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title is matched exactly, full-width question mark included.
        assertEquals("Why need those permission？", shadowOf(why).getTitle());
        assertNull(shadowOf(logo).getLastRequestedPermission());
        // The positive button asks again; idle(0) runs the tasks the click posted, without moving
        // the clock.
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, shadowOf(logo).getLastRequestedPermission().requestCode);
        // Denying both toasts the quit text, finishes and counts one exit.
        logo.onRequestPermissionsResult(0, PERMS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(QUIT, ShadowToast.getTextOfLatestToast());
        assertTrue(logo.isFinishing());
        assertEquals(1, StartShadows.LogoExit.exits);

        // The rationale flag is still set, so the second launch shows the dialog again.
        Activity second = launch(app).get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(second.isFinishing());
        assertEquals(QUIT, ShadowToast.getTextOfLatestToast());
        // 1 from the first logo plus 2 from this one gives 3.
        assertEquals(3, StartShadows.LogoExit.exits); // Exit cancels the request, which quits too

        // Never ask again: no rationale after the refusal; one permission refused is a refusal.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[1], false);
        ShadowToast.reset();
        Activity third = launch(app).get();
        // One denial among grants is enough to quit.
        third.onRequestPermissionsResult(0, PERMS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(QUIT, ShadowToast.getTextOfLatestToast());
        assertTrue(third.isFinishing());
        // 5000 ms passes the three-second timer, yet everything started is a permission request.
        idle(5000);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction()); // never Q2
        }
    }

    @Test
    public void withObbTheExpansionPathGoesToTheEngineAndQTZLib() throws Exception {
        // IS_OBB in the settings switches the launch to the expansion-file path.
        StartShadows.Settings.set.setProperty("IS_OBB", "1");
        // The path and file name the test expects the launch to look for under external storage.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/org.quavovio.dynastywarlords/main.44.org.quavovio.dynastywarlords.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            // One empty stored entry: zero bytes have size 0 and CRC 0, which STORED requires to
            // be set.
            out.setMethod(ZipOutputStream.STORED);
            ZipEntry e = new ZipEntry("assets/launch.txt");
            e.setSize(0);
            e.setCrc(0);
            out.putNextEntry(e);
            out.closeEntry();
        }
        // Granted beforehand so the launch goes on without a request or dialog.
        shadowOf(app).grantPermissions(PERMS);
        launch(app);
        // The engine helper must hold the same path, and QTZLib must read entries from that zip.
        assertEquals(obb.getPath(), Cocos2dxHelper.getObbPath());
        assertNotNull(QTZLib.getAssetDescriptor("launch.txt"));
    }
}
