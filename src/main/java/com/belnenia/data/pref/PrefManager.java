/*
 * Static wrappers that read and write app-wide int, float and String values in the shared settings
 * that GApp supplies, using the caller's key as given. Each setter opens an editor and calls
 * commit(), which writes to disk synchronously, so a read made right after a set already sees the
 * new value.
 */
package com.belnenia.data.pref;

import com.belnenia.GApp;

/**
 * App-wide preferences in GApp.getSharedSettings(), under the Global.PREF_KEY_* keys.
 */
public class PrefManager {

	public static int getPrefInt(String key, int defValue) {
		return GApp.instance().getSharedSettings().getInt(key, defValue);
	}

	public static void setPrefInt(String key, int value) {
		GApp.instance().getSharedSettings().edit().putInt(key, value).commit();
	}

	public static float getPrefFloat(String key, float defValue) {
		return GApp.instance().getSharedSettings().getFloat(key, defValue);
	}

	public static void setPrefFloat(String key, float value) {
		GApp.instance().getSharedSettings().edit().putFloat(key, value).commit();
	}

	public static String getPrefString(String key, String defValue) {
		return GApp.instance().getSharedSettings().getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		GApp.instance().getSharedSettings().edit().putString(key, value).commit();
	}
}
