/*
 * Stores per-user settings in the same shared settings as PrefManager, but every getter and setter
 * first passes the key through userKey, so values saved under different user ids never collide.
 * Setters commit synchronously, as in PrefManager.
 */
package com.belnenia.data.pref;

import com.belnenia.GApp;

/**
 * Preferences of the signed-in user: each key is kept apart per user id, so another account on
 * the same phone starts with its own values.
 */
public class UserPrefManager {

	/**
	 * Prefixes the current uid and a dot: for uid 42 and key "sign.day" the stored key is
	 * "42.sign.day". The uid is read on each call, so switching accounts switches the whole value
	 * set with no other step.
	 */
	private static String userKey(String key) {
		return GApp.instance().getUid() + "." + key;
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return GApp.instance().getSharedSettings().getBoolean(userKey(key), defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		GApp.instance().getSharedSettings().edit().putBoolean(userKey(key), value).commit();
	}

	public static int getPrefInt(String key, int defValue) {
		return GApp.instance().getSharedSettings().getInt(userKey(key), defValue);
	}

	public static void setPrefInt(String key, int value) {
		GApp.instance().getSharedSettings().edit().putInt(userKey(key), value).commit();
	}

	public static long getPrefLong(String key, long defValue) {
		return GApp.instance().getSharedSettings().getLong(userKey(key), defValue);
	}

	public static void setPrefLong(String key, long value) {
		GApp.instance().getSharedSettings().edit().putLong(userKey(key), value).commit();
	}

	public static String getPrefString(String key, String defValue) {
		return GApp.instance().getSharedSettings().getString(userKey(key), defValue);
	}

	public static void setPrefString(String key, String value) {
		GApp.instance().getSharedSettings().edit().putString(userKey(key), value).commit();
	}
}
