/*
 * Checks the game's share bridge under Robolectric. A shadow replaces callbackShare, so each
 * result the bridge would hand the engine is recorded as "type msg" in a static list. Each test
 * resets the bridge singleton and builds a fresh Q2 activity before calling a static share method.
 * It then idles the main looper, so the work the call posted has run before the asserts read the
 * Facebook dialog's last shared content, the recorded callbacks and the latest toast.
 */
package com.privolin.game.utils.shareSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.privolin.game.main.Q2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QShareSDKTest.ShadowQShareSDK.class)
public class QShareSDKTest {

    /** The engine's callbackShare: each call as "type msg". */
    @Implements(QShareSDK.class)
    public static class ShadowQShareSDK {
        /**
         * Static because Robolectric creates shadow instances itself. The list therefore outlives
         * each test, which is why setUp clears it before anything else.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void callbackShare(int type, String msg) {
            calls.add(type + " " + msg);
        }
    }

    private ActivityController<Q2> game;

    @Before
    public void setUp() {
        // Without this, callbacks from an earlier test would be counted here, and the exact-size
        // checks below would fail.
        ShadowQShareSDK.calls.clear();
        // A new instance, with this shadow even if an earlier test made one without it.
        ReflectionHelpers.setStaticField(QShareSDK.class, "_instance", null);
        // setup() takes Q2 through create, start and resume, so the game is running before any
        // static share call reaches the bridge.
        game = Robolectric.buildActivity(Q2.class).setup();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle so the next test's Q2 starts without this one still alive.
        game.pause().stop().destroy();
    }

    @Test
    public void storyIsSharedAsALinkThroughFacebook() {
        QShareSDK.shareStoryTo(QShareSDK.PLATFORM_NGAMES, "Victory at Red Cliffs", "caption",
                "I held the pass with 300 riders", "https://dw.example.com/story/7", "https://dw.example.com/7.png");
        // Runs what the share call posted to the main looper. The dialog content, the callback and
        // the toast are read only after that work runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The cast holds only because a story share goes out as link content. Title, description,
        // link and image map to the story's arguments; the caption argument is not checked.
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.lastShared();
        assertEquals("Victory at Red Cliffs", shared.getContentTitle());
        assertEquals("I held the pass with 300 riders", shared.getContentDescription());
        assertEquals("https://dw.example.com/story/7", shared.getContentUrl().toString());
        assertEquals("https://dw.example.com/7.png", shared.getImageUrl().toString());
        // One callback of type 0 with "success" shows the bridge reports a completed share exactly
        // once.
        assertEquals(List.of("0 success"), ShadowQShareSDK.calls);
        assertEquals("share success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherPlatformsAndShareKindsAreNotSupported() {
        // These five calls cover the refused cases: a story to FB alone, a story to both flags
        // OR'd together, text to NGAMES, and an image and a link to FB.
        QShareSDK.shareStoryTo(QShareSDK.PLATFORM_FB, "t", "c", "d", "https://dw.example.com", "");
        QShareSDK.shareStoryTo(QShareSDK.PLATFORM_NGAMES | QShareSDK.PLATFORM_FB, "t", "c", "d", "https://dw.example.com", "");
        QShareSDK.shareTextTo(QShareSDK.PLATFORM_NGAMES, "text");
        QShareSDK.shareImageTo(QShareSDK.PLATFORM_FB, "/sdcard/shot.png");
        QShareSDK.shareLinkTo(QShareSDK.PLATFORM_FB, "https://dw.example.com", "t", "d", "");
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly five entries means each refused call reports once, neither silently nor twice.
        assertEquals(5, ShadowQShareSDK.calls.size());
        for (String call : ShadowQShareSDK.calls) {
            assertEquals("2 platform not support", call);
        }
    }
}
