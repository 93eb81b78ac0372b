/*
 * Creates belnenia.db at schema version 18 on a fresh install and migrates older databases step by
 * step, using the table and column SQL that UserInfoDB and BusinessEventDB expose.
 */
package com.belnenia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnenia.GApp;

/**
 * The one SQLiteOpenHelper for belnenia.db, built on the application instance.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper helper;
	private static String DATABASE_NAME = "belnenia.db";
	private static final int DATABASE_VERSION = 18;

	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; the helper is tied to
	 * GApp.instance() rather than to any caller's context.
	 */
	public static synchronized DbHelper getInstance() {
		if (helper == null) {
			helper = new DbHelper(GApp.instance());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(UserInfoDB.CREAT_TABLE_SQL);
		db.execSQL(BusinessEventDB.CREAT_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 11 database drops and rebuilds users and creates event, then returns, so none
		// of the later steps run on top of the fresh tables.
		if (oldVersion == 11) {
			db.execSQL(UserInfoDB.DROP_USERINFO);
			db.execSQL(UserInfoDB.CREAT_TABLE_SQL);
			db.execSQL(BusinessEventDB.CREAT_TABLE_SQL);
			return;
		}
		// The remaining checks use <= and do not return, so an older database runs every later
		// step in order; e.g. from 14 it creates event, then adds favorite and coupon, then the
		// wallet columns, then the invite columns.
		if (oldVersion <= 12) {
			db.execSQL(UserInfoDB.ADD_BIRTHDAY);
			db.execSQL(UserInfoDB.ADD_HEIGHT);
			db.execSQL(UserInfoDB.ADD_WEIGHT);
			db.execSQL(UserInfoDB.ADD_PHYSIQUE);
			db.execSQL(UserInfoDB.ADD_PERSON);
			db.execSQL(UserInfoDB.ADD_FREQ_SHOES);
			db.execSQL(UserInfoDB.ADD_FREQ_ITEM);
			db.execSQL(UserInfoDB.ADD_FREQ_COLOR);
			db.execSQL(UserInfoDB.ADD_NOT_COLOR);
			db.execSQL(UserInfoDB.ADD_HAIR_LENGTH);
			db.execSQL(UserInfoDB.ADD_HAIR_COLOR);
		}
		if (oldVersion <= 13) {
			db.execSQL(UserInfoDB.ADD_FROM);
		}
		if (oldVersion <= 14) {
			db.execSQL(BusinessEventDB.CREAT_TABLE_SQL);
		}
		if (oldVersion <= 15) {
			db.execSQL(UserInfoDB.ADD_FAVORITE);
			db.execSQL(UserInfoDB.ADD_COUPON_LIST);
		}
		if (oldVersion <= 16) {
			db.execSQL(UserInfoDB.ADD_WALLET_ACTIVE);
			db.execSQL(UserInfoDB.ADD_WALLET_AVAILABLE_CREDIT);
			db.execSQL(UserInfoDB.ADD_WALLET_PENDING_CREDIT);
		}
		if (oldVersion <= 17) {
			db.execSQL(UserInfoDB.ADD_INVITE_CODE_PARENT_UID);
			db.execSQL(UserInfoDB.ADD_INVITE_CODE_PARENT_NAME);
		}
	}
}
