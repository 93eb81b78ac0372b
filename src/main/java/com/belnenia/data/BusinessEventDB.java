/*
 * Stores business events in the SQLite event table and reads them back: saveEventInfo turns an
 * event into a row through ToValues, getEventList rebuilds every row into an event object through
 * parser, and deleteListByLastId removes rows by id. Each method opens the database through
 * DatabaseManager on its own, and CREAT_TABLE_SQL is the schema DbHelper runs when the table is
 * made.
 */
package com.belnenia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnenia.entity.BusinessEventInfo;

import java.util.ArrayList;

public class BusinessEventDB {



	private static final String ID = "_id";
	private static final String VERSION = "version";
	private static final String EVENT_NAME = "event_name";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String DURATION_TIME = "duration_time";
	private static final String TYPE = "type";

	private static String TABLE_NAME = "event";
	/**
	 * Reads and writes look columns up by name, so column order here does not matter; _id is
	 * assigned by SQLite on insert and is never written by ToValues.
	 */
	public static final String CREAT_TABLE_SQL = "CREATE TABLE "
		+ TABLE_NAME + " (" + ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+ VERSION
		+ " TEXT," + EVENT_NAME + " TEXT," + START_TIME + " LONG," + END_TIME
		+ " LONG," + DURATION_TIME + " LONG, " + TYPE + " INTEGER" + ");";

	public static long saveEventInfo(BusinessEventInfo eventInfo) {
		// Stays -1 when the event is null or opening the database throws IllegalStateException;
		// otherwise it holds the new row id, or -1 if the insert fails.
		long error = -1;
		if (eventInfo != null) {
			try {
				SQLiteDatabase db = DatabaseManager.open();
				error = db.insert(TABLE_NAME, null, ToValues(eventInfo));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return error;
	}

	public static ArrayList<BusinessEventInfo> getEventList() {
		Cursor c = null;
		ArrayList<BusinessEventInfo> list = new ArrayList<BusinessEventInfo>();
		SQLiteDatabase db = null;
		// Opened outside the try, so a failure to open reaches the caller instead of yielding an
		// empty list.
		db = DatabaseManager.open();
		try {
			// With no selection or order, the list holds every stored event in whatever order
			// SQLite returns; an exception partway through keeps the rows already added.
			c = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (c.moveToNext()) {
				BusinessEventInfo bee = parser(c);
				list.add(bee);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public static boolean deleteListByLastId(long lastId) {
		boolean flag = false;
		SQLiteDatabase db = DatabaseManager.open();
		try {
			// Removes every row whose id is at or below lastId, e.g. ids 1 to 5 with lastId 3
			// leave only 4 and 5; the result is true unless execSQL throws.
			db.execSQL("DELETE FROM " + TABLE_NAME + " where _id<= ?" ,new Object[]{lastId});
			flag = true;
		} catch (Exception e) {

		}
		return flag;
	}

	private static BusinessEventInfo parser(Cursor c) {

		String eventName = c.getString(c.getColumnIndex(EVENT_NAME));
		int type = c.getInt(c.getColumnIndex(TYPE));
		String version = c.getString(c.getColumnIndex(VERSION));
		BusinessEventInfo eventInfo = new BusinessEventInfo(eventName, type,version);
		eventInfo.id = c.getLong(c.getColumnIndex(ID));
		eventInfo.startTime = c.getLong(c.getColumnIndex(START_TIME));
		eventInfo.endTime = c.getLong(c.getColumnIndex(END_TIME));
		eventInfo.durationTime = c.getLong(c.getColumnIndex(DURATION_TIME));
		return eventInfo;
	}

	private static ContentValues ToValues(BusinessEventInfo eventInfo) {
		ContentValues values = new ContentValues();
		values.put(VERSION, eventInfo.getVersion());
		values.put(EVENT_NAME, eventInfo.getEventName());
		values.put(START_TIME, eventInfo.startTime);
		values.put(END_TIME, eventInfo.endTime);
		values.put(DURATION_TIME,
			eventInfo.durationTime >= 0 ? eventInfo.durationTime : 0);
		values.put(TYPE, eventInfo.getType());
		return values;
	}
}
