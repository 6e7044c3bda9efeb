/*
 * Drives VideoActivity the way the game does. A running Q2 calls playVideo, the test captures the
 * intent that call started, and it launches VideoActivity from that intent to inspect its
 * VideoView shadow. A shadow turns nativeOnCompletion into a static counter. The counter shows the
 * engine is told exactly once, both when the video plays to its end and when back ends it early.
 * setUp must reset the counter and build Q2 before play() looks for the started intent.
 */
package com.privolin.game.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.privolin.game.main.Q2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoActivityTest.ShadowVideoActivity.class)
public class VideoActivityTest {

    /** Counts the native nativeOnCompletion calls that reach the engine. */
    @Implements(VideoActivity.class)
    public static class ShadowVideoActivity extends org.robolectric.shadows.ShadowActivity {
        /**
         * Static because Robolectric makes the shadow instances; setUp zeroes it so each test
         * counts only its own calls.
         */
        static int completions;

        @Implementation
        protected void nativeOnCompletion() {
            completions++;
        }
    }

    private Q2 game;

    @Before
    public void setUp() {
        ShadowVideoActivity.completions = 0;
        // playVideo takes no activity argument, so the intent it starts is looked for on this
        // running game instance.
        game = Robolectric.buildActivity(Q2.class).setup().get();
    }

    /** What the game's playVideo call opens, started and showing its video. */
    private ActivityController<VideoActivity> play(String file) {
        VideoActivity.playVideo(file);
        // Pops the intent playVideo started; if nothing was started this is null and the next line
        // fails.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // Launching from the captured intent keeps whatever extras playVideo put in it, such as
        // the file path checked below.
        return Robolectric.buildActivity(VideoActivity.class, started).setup();
    }

    private static ShadowVideoView videoOf(VideoActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the VideoView being the first child of the content root.
        return shadowOf((android.widget.VideoView) content.getChildAt(0));
    }

    private static void close(ActivityController<VideoActivity> video) {
        // Callers first do whatever should finish the screen; a screen that is not yet finishing
        // fails here before teardown.
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        // Lets work posted during pause, stop and destroy run before the completion count is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPlaysToItsEndThenTheEngineIsTold() {
        ActivityController<VideoActivity> video = play("/sdcard/Android/obb/intro.mp4");
        ShadowVideoView view = videoOf(video.get());
        assertEquals("/sdcard/Android/obb/intro.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        // The shadow never reaches the end of a video on its own, so the test fires the completion
        // listener by hand.
        view.getOnCompletionListener().onCompletion(null);

        close(video);
        // A count of one after teardown shows that the end of playback and the closing of the
        // screen do not both notify.
        assertEquals(1, ShadowVideoActivity.completions);
    }

    @Test
    public void onlyBackEndsItEarly() {
        ActivityController<VideoActivity> video = play("intro.mp4");

        // A key other than back is ignored; the screen keeps playing.
        video.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(video.get().isFinishing());
        video.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        close(video);
        // Back leaves the video paused, and the engine is still notified exactly once, as if the
        // video had ended.
        assertEquals(ShadowVideoView.PAUSE, videoOf(video.get()).getCurrentVideoState());
        assertEquals(1, ShadowVideoActivity.completions);
    }
}
