package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating menu's switches (the menu itself and its recharge, Facebook fans, Bahamut and
 * forum buttons), kept in the SDK's preferences; all off until set.
 */
public class SPTools {

	/**
	 * A preferences file of its own, apart from NGameDefinition's.
	 */
	private static final String SP_NAME = "com_weldavel_pop";
	private static final String KEY_POP = "show_pop";
	private static final String KEY_RECHARGE = "show_recharge";
	private static final String KEY_FACEBOOK = "show_facebook";
	private static final String KEY_BAHAMUT = "show_bahamut";
	private static final String KEY_FORUM = "show_forum";

	private final SharedPreferences mSp;

	/**
	 * The application context, so an instance never holds an activity.
	 */
	private SPTools(Context context) {
		mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** Cheap: Android keeps one SharedPreferences per name, so nothing is cached here. */
	public static SPTools getInstance(Context context) {
		return new SPTools(context);
	}

	private void put(String key, boolean value) {
		// apply writes to disk later, but the getters see the new value at once.
		mSp.edit().putBoolean(key, value).apply();
	}

	public void setShowPop(boolean show) {
		put(KEY_POP, show);
	}

	public boolean isShowPop() {
		return mSp.getBoolean(KEY_POP, false);
	}

	public void setShowRecharge(boolean show) {
		put(KEY_RECHARGE, show);
	}

	public boolean isShowRecharge() {
		return mSp.getBoolean(KEY_RECHARGE, false);
	}

	public void setShowFacebook(boolean show) {
		put(KEY_FACEBOOK, show);
	}

	public boolean isShowFacebook() {
		return mSp.getBoolean(KEY_FACEBOOK, false);
	}

	public void setShowBahamut(boolean show) {
		put(KEY_BAHAMUT, show);
	}

	public boolean isShowBahamut() {
		return mSp.getBoolean(KEY_BAHAMUT, false);
	}

	public void setShowForum(boolean show) {
		put(KEY_FORUM, show);
	}

	public boolean isShowForum() {
		return mSp.getBoolean(KEY_FORUM, false);
	}
}
