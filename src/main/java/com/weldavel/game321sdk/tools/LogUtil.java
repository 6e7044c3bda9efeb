package com.weldavel.game321sdk.tools;

import android.util.Log;

/**
 * The SDK's debug log; quiet unless the game turns it on (NGamesAgent.setDebugMode).
 */
public class LogUtil {

	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			// valueOf makes a null message log as "null" instead of failing.
			Log.d(tag, String.valueOf(msg));
		}
	}
}
