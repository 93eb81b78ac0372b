package com.belnenia.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the one writable belnenia.db connection of DbHelper and closes it when the app ends.
 */
public class DatabaseManager {

	private static SQLiteDatabase database;

	public static synchronized SQLiteDatabase open() {
		// Reopens when the connection was closed elsewhere, so callers never get back a closed
		// handle.
		if (database == null || !database.isOpen()) {
			database = DbHelper.getInstance().getWritableDatabase();
		}
		return database;
	}

	public static synchronized void close() {
		if (database != null) {
			DbHelper.getInstance().close();
			database = null;
		}
	}
}
