package com.weldavel.game321sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weldavel.game321sdk.util.NGamesAgent;

import java.util.function.BooleanSupplier;

/** A game's activity hosting the SDK: it hands NGamesAgent its results and restarts, as Q2 does. */
public class SdkHost extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this, results for screens NGamesAgent starts from this activity never reach it.
        NGamesAgent.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Puts the SDK's language back on the activity when it returns, as NGamesAgentTest checks.
        NGamesAgent.restart();
    }

    /** Runs the main looper until done holds (replies of the account server come from other threads). */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds of about 10 ms, so roughly 5 s before failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Skips the sleep once idling alone has made done true.
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Gives a reply that should not come its chance to (the clock here is Robolectric's, so sleep). */
    public static void settle() {
        // About 300 ms of real time; a reply later than this goes unnoticed.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
