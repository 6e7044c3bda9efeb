package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The SDK's settings: its config file in the app's assets (app id, NGamesLogin, fans page, Bahamut
 * and forum pages, the account server's base URL) and its preferences (SDK language, last account,
 * the device's guest id); also what follows a login (onLoginSuccess).
 */
public class NGameDefinition {

	public static final String TAG = "NGameDefinition";
	/** The config file in assets. */
	public static final String CONFIG_FILE = "game321sdk.properties";
	/** The broadcast NGamesAgent's receiver takes logins from. */
	public static final String LOGIN_BROADCAST = "com.game321.broadcast";

	private static final String SP_NAME = "com_weldavel_game321";
	private static final String KEY_LANG = "lang";
	private static final String KEY_LAST_ACCOUNT = "last_account_id";
	private static final String KEY_GUEST_ID = "guest_id";

	/**
	 * Loaded once per process on first read and never reloaded; a missing file leaves it empty,
	 * not null.
	 */
	private static Properties mConfig;

	/**
	 * Synchronized so threads racing on the first read load the file only once.
	 */
	private static synchronized String getConfig(Context context, String key) {
		if (mConfig == null) {
			Properties config = new Properties();
			try {
				InputStream in = context.getAssets().open(CONFIG_FILE);
				try {
					config.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogUtil.d(TAG, "no " + CONFIG_FILE + ": " + e);
			}
			mConfig = config;
		}
		// An absent key, or no config file at all, reads as "" and never null.
		return mConfig.getProperty(key, "");
	}

	private static SharedPreferences getSp(Context context) {
		return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getNGameAppID(Context context) {
		return getConfig(context, "app_id");
	}

	/** "true" when the game logs in with 321 accounts (LoginActivity), else NoGamesLoginActivity. */
	public static String getNGamesLogin(Context context) {
		return getConfig(context, "NGamesLogin");
	}

	public static String getNGameFacebookFans(Context context) {
		return getConfig(context, "fans_page_url");
	}

	/** The fans page's Facebook id. */
	public static String getFansNumbering(Context context) {
		return getConfig(context, "fans_page_id");
	}

	public static String getNGameBahamut(Context context) {
		return getConfig(context, "bahamut_url");
	}

	public static String getNGameForum(Context context) {
		return getConfig(context, "forum_url");
	}

	/** The account server's address of one method, e.g. ".../gameIcon". */
	public static String getMethodUrl(Context context, String method) {
		// This is plain concatenation, so server_url must carry its trailing separator. Without
		// it, the method name is glued onto the last path segment.
		return getConfig(context, "server_url") + method;
	}

	/** A request body: the app id and the given parameters, URL-encoded. */
	public static String getRequestParams(Context context, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// app_id always leads; a params entry named app_id would follow as a second value.
		sb.append("app_id=").append(Util.toURLEncoded(getNGameAppID(context)));
		// HashMap order, so the other parameters come in no fixed order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append('&').append(Util.toURLEncoded(entry.getKey()))
					.append('=').append(Util.toURLEncoded(entry.getValue()));
		}
		return sb.toString();
	}

	/** Stores the SDK language (NGamesAgent.LANG_*); switchSDKLanguage applies it. */
	public static void setNGameLang(Context context, String lang) {
		getSp(context).edit().putString(KEY_LANG, lang).apply();
	}

	/** The stored SDK language, English when none was set. */
	public static String getNGameLang(Context context) {
		return getSp(context).getString(KEY_LANG, "en");
	}

	/** The language the context's resources are in, in the SDK's form ("en", "zh_tw"...). */
	public static String getAppLang(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only Chinese keeps its region, lower-cased: zh_TW gives "zh_tw", en_US gives "en", and a
		// bare zh gives "zh".
		if (TextUtils.isEmpty(locale.getCountry()) || !"zh".equals(locale.getLanguage())) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "_" + locale.getCountry().toLowerCase(Locale.ROOT);
	}

	/** Puts the context's and the application's resources in the stored SDK language. */
	public static void switchSDKLanguage(Context context) {
		// Reverses getAppLang's form: "zh_tw" becomes Locale("zh", "TW") and "en" becomes
		// Locale("en", "").
		String[] langParts = getNGameLang(context).split("_");
		Locale locale = new Locale(langParts[0], langParts.length > 1 ? langParts[1].toUpperCase(Locale.ROOT) : "");
		setLocale(context.getResources(), locale);
		// Both are updated so strings come out in the SDK language through either context.
		setLocale(context.getApplicationContext().getResources(), locale);
		LogUtil.d(TAG, "switchSDKLanguage: " + locale);
	}

	private static void setLocale(Resources res, Locale locale) {
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String getLastAccountId(Context context) {
		// Empty until a login has succeeded.
		return getSp(context).getString(KEY_LAST_ACCOUNT, "");
	}

	/** The device's guest id, made on first use. */
	public static String getGuestID(Context context) {
		SharedPreferences sp = getSp(context);
		String guestId = sp.getString(KEY_GUEST_ID, "");
		if (TextUtils.isEmpty(guestId)) {
			// 32 hex characters: a random UUID without its four hyphens.
			guestId = UUID.randomUUID().toString().replace("-", "");
			// apply writes to disk later, but the value is visible in memory at once, so later
			// calls return the same id.
			sp.edit().putString(KEY_GUEST_ID, guestId).apply();
		}
		return guestId;
	}

	/** Takes back a guest id kept elsewhere (the guest file of GuestUtil). */
	public static void setGuestID(Context context, String guestId) {
		// DBTools keys the guest's bind record by this id, so a record under the old id no longer
		// applies.
		getSp(context).edit().putString(KEY_GUEST_ID, guestId).apply();
	}

	/**
	 * Saves the account (newest of the saved accounts, and the last account) and tells the game
	 * through the login broadcast. userType: 0 guest, 1 321 account, 2 Facebook, 3 Google;
	 * broadcastType: 1 login, 2 bind, 3 register, 4 register and bind.
	 */
	public static void onLoginSuccess(Context context, String id, String name, String email, String loginKey,
			String token, String userType, int broadcastType, String password) {
		// parseInt throws on a non-numeric userType, before anything is saved or sent.
		DBTools.saveAccount(context, new User(id, name, email, loginKey, token, Integer.parseInt(userType), password));
		// Saved before the broadcast goes out, so a receiver that reads the saved accounts finds
		// this one.
		getSp(context).edit().putString(KEY_LAST_ACCOUNT, id).apply();

		Intent intent = new Intent(LOGIN_BROADCAST);
		// Limited to this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("account", name);
		intent.putExtra("account_type", userType);
		intent.putExtra("service_token", token);
		intent.putExtra("email", email);
		intent.putExtra("broadcast_type", broadcastType);
		context.sendBroadcast(intent);
		LogUtil.d(TAG, "login " + id + " type " + userType + " broadcast " + broadcastType);
	}
}
