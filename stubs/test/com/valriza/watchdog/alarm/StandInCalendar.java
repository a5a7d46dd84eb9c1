// Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
// lacks: its calendar_alerts table (title, begin, alarmTime) in an in-memory SQLite database. Tests
// insert alerts; queries run on the table as the provider's would.
package com.valriza.watchdog.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StandInCalendar extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendar_alerts (title TEXT, begin INTEGER, alarmTime INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db.insert(uri.getLastPathSegment(), null, values);
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
