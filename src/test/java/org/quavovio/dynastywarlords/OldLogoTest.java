/*
 * Checks the launch activity Logo under Robolectric, with StartShadows standing in for its
 * settings and its exit. Logo should start Q2 exactly three seconds after it is created when no
 * expansion file is needed, or when the file exists at the configured size; in the second case its
 * path is also registered with Cocos2dxHelper. When the file is missing or has the wrong size,
 * Logo should start QTZDownloaderService with the configured key and stay on screen. The
 * properties in StartShadows.Settings.set choose which of these paths Logo takes, so reset clears
 * them before each test, together with the file and the registered path.
 */
package org.quavovio.dynastywarlords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.android.expansion.QTZDownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.privolin.game.main.Q2;
import com.privolin.game.main.StartShadows;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartShadows.Settings.class, StartShadows.LogoExit.class})
public class OldLogoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File obb = new File(Environment.getExternalStorageDirectory(),
            "Android/obb/org.quavovio.dynastywarlords/main.44.org.quavovio.dynastywarlords.obb");

    @Before
    public void reset() {
        StartShadows.Settings.set.clear();
        obb.delete();
        Cocos2dxHelper.setObbPath(null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void opensQ2AfterThreeSeconds() {
        long created = SystemClock.uptimeMillis();
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        // If created is T and setup moved the clock to T+48, this idles 2951 ms, so the clock
        // reaches exactly T+2999 whatever setup cost.
        idle(created + 2999 - SystemClock.uptimeMillis()); // setup itself takes a few frames
        // getNextStartedActivity removes the intent it returns, so null here means nothing has
        // been started yet, and the next call sees only a later start.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1);
        assertEquals(Q2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, logo.isFinishing());
    }

    private void writeObb(int size) throws Exception {
        obb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void opensQ2AfterThreeSecondsWithoutObbOrWithTheWholeExpansionFile() throws Exception {
        opensQ2AfterThreeSeconds(); // the shipped settings: IS_OBB=0
        // With no expansion file required, no path is registered.
        assertNull(Cocos2dxHelper.getObbPath());

        // The 1234 bytes written here match OBB_SIZE below, which is the case where Logo accepts
        // the file.
        writeObb(1234);
        StartShadows.Settings.set.setProperty("IS_OBB", "1");
        StartShadows.Settings.set.setProperty("OBB_SIZE", "1234");
        opensQ2AfterThreeSeconds();
        assertEquals(obb.getPath(), Cocos2dxHelper.getObbPath());
        // An accepted file must not start the downloader.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingOrTruncatedExpansionFileAsksTheDownloaderWhichReportsUnlicensed() throws Exception {
        StartShadows.Settings.set.setProperty("IS_OBB", "1");
        StartShadows.Settings.set.setProperty("OBB_SIZE", "1234");
        StartShadows.Settings.set.setProperty("GOOGLE_PUBLIC_KEY", "test-key");
        // The first round runs with no file, since reset deleted it. The second round runs with
        // the 300-byte file from the end of the loop, whose size differs from OBB_SIZE, so both
        // rounds must take the downloader path.
        for (int i = 0; i < 2; i++) {
            // Cleared so that the toast assertion reads only this round's toast.
            ShadowToast.reset();
            Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
            assertEquals(QTZDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals("test-key", QTZDownloaderService.BASE64_PUBLIC_KEY);
            // Runs the tasks already posted without moving the clock, which lets the downloader's
            // state report reach Logo.
            idle(0);
            assertEquals(app.getString(R.string.downloader_state_failed_unlicensed), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, logo.findViewById(R.id.progressBar1).getVisibility());
            assertEquals(View.GONE, logo.findViewById(R.id.textView2).getVisibility());
            // Drives the client callback directly, as the downloader would, to check that a paused
            // state makes the status text visible.
            logo.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_ROAMING);
            TextView status = logo.findViewById(R.id.textView2);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(app.getString(R.string.downloader_state_paused_roaming), status.getText().toString());
            // Ten seconds is well past the three-second start, so null proves that Q2 is never
            // opened while the download is pending.
            idle(10000);
            assertNull(shadowOf(app).getNextStartedActivity());
            writeObb(300); // then a file of the wrong size
        }
    }
}
