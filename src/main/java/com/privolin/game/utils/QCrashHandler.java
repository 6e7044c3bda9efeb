package com.privolin.game.utils;

import android.content.Context;
import android.util.Log;

/**
 * The game's uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * the default when this one was made, so the process still ends as it would have.
 */
public class QCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "QCrashHandler";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public QCrashHandler(Context context) {
        mContext = context;
        // Read once, when this handler is made; a default handler set later is never called by
        // this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Crash in thread " + thread.getName() + " of " + mContext.getPackageName(), ex);
        // With no earlier handler, the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
