package com.privolin.game.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Properties;

/** Shadows for the game's start tests. */
public class StartShadows {

    /** The engine's settings: a test's own values over those of the shipped cocos2dx.properties. */
    @Implements(Cocos2dxHelper.class)
    public static class Settings {
        /**
         * Shared by every test that uses this shadow, and nothing here clears it, so a key a test
         * sets stays set until removed.
         */
        public static final Properties set = new Properties();

        @Implementation
        protected static String getProperty(String key) {
            // A test's key wins even over a shipped one; any other key falls through to the
            // engine's own lookup.
            return set.containsKey(key) ? set.getProperty(key) : reflector(HelperReflector.class).getProperty(key);
        }
    }

    @ForType(Cocos2dxHelper.class)
    interface HelperReflector {
        @Static
        @Direct
        String getProperty(String key);
    }

    /** Logo's exit without its System.exit, which would end the test JVM: it finishes and notes the exit. */
    @Implements(Logo.class)
    public static class LogoExit extends ShadowActivity {
        public static int exits;
        @RealObject
        Logo logo;

        @Implementation
        protected void exit() {
            logo.finish();
            // Static and never reset here: a test reading it should note its value before the
            // exit.
            exits++;
        }
    }

    /** The screen's cutout as the window's insets report it (Robolectric's window manager reports none). */
    @Implements(WindowInsets.class)
    public static class Cutout {
        /**
         * Null unless a test sets it, so the insets then report no cutout.
         */
        public static DisplayCutout cutout;

        @Implementation
        protected DisplayCutout getDisplayCutout() {
            return cutout;
        }
    }
}
