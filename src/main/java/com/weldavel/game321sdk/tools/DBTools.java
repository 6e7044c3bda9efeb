package com.weldavel.game321sdk.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldavel.game321sdk.db.User;

import java.util.ArrayList;

/**
 * The SDK's database: the saved accounts (newest login first) and the device's guest with
 * whether it is bound to an account.
 */
public class DBTools extends SQLiteOpenHelper {

	private static final String DB_NAME = "com_weldavel_game321.db";
	/**
	 * onCreate runs only on a fresh database; a raised version goes to onUpgrade, which leaves the
	 * tables as they are.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Private: only the static methods create it, and each opens and closes its own helper per
	 * call.
	 */
	private DBTools(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (id TEXT PRIMARY KEY, account TEXT, email TEXT, login_key TEXT,"
				+ " token TEXT, account_type INTEGER, password TEXT)");
		// One row per guest id; bind is stored as the text "1" or "0".
		db.execSQL("CREATE TABLE guest (guest_id TEXT PRIMARY KEY, bind TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves the account as the newest, replacing the one with its id. */
	public static void saveAccount(Context context, User user) {
		ContentValues values = new ContentValues();
		values.put("id", user.getId());
		values.put("account", user.getAccount());
		values.put("email", user.getEmail());
		values.put("login_key", user.getLoginKey());
		values.put("token", user.getToken());
		values.put("account_type", user.getAccountType());
		values.put("password", user.getPassword());
		DBTools helper = new DBTools(context);
		try {
			// A replace deletes the old row and adds a new one, so rowid orders by last login.
			helper.getWritableDatabase().insertWithOnConflict("account", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	/** The saved accounts, newest login first. */
	public static ArrayList<User> getAccounts(Context context) {
		// An empty list, never null, when nothing is saved.
		ArrayList<User> list = new ArrayList<User>();
		DBTools helper = new DBTools(context);
		try {
			// Indices 0 to 6 below follow this projection and User's constructor. rowid DESC
			// combined with replace-on-save puts the last saved account first.
			Cursor c = helper.getReadableDatabase().query("account", new String[] {"id", "account", "email",
					"login_key", "token", "account_type", "password"}, null, null, null, null, "rowid DESC");
			try {
				while (c.moveToNext()) {
					list.add(new User(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
							c.getString(4), c.getInt(5), c.getString(6)));
				}
			} finally {
				c.close();
			}
		} finally {
			helper.close();
		}
		return list;
	}

	public static void deleteAccount(Context context, String id) {
		DBTools helper = new DBTools(context);
		try {
			// An unknown id deletes nothing and does not fail.
			helper.getWritableDatabase().delete("account", "id = ?", new String[] {id});
		} finally {
			helper.close();
		}
	}

	/** Records whether the device's guest (NGameDefinition.getGuestID) is bound: "1" bound, "0" not. */
	public static void updateGuestBindStatus(Context context, String bind) {
		ContentValues values = new ContentValues();
		values.put("guest_id", NGameDefinition.getGuestID(context));
		values.put("bind", bind);
		DBTools helper = new DBTools(context);
		try {
			// Replace keeps one row per guest id; a later call overwrites the bind value.
			helper.getWritableDatabase().insertWithOnConflict("guest", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	/** Whether the device's guest is recorded as bound. */
	public static boolean isGuestBound(Context context) {
		DBTools helper = new DBTools(context);
		try {
			Cursor c = helper.getReadableDatabase().query("guest", new String[] {"bind"}, "guest_id = ?",
					new String[] {NGameDefinition.getGuestID(context)}, null, null, null);
			try {
				// No row, or any value other than "1", reads as unbound.
				return c.moveToFirst() && "1".equals(c.getString(0));
			} finally {
				c.close();
			}
		} finally {
			helper.close();
		}
	}
}
