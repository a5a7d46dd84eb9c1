// Stand-in for a system content provider (the media store, the contacts provider, the calendar): one
// in-memory SQLite table with the columns given at registration, under the provider's authority in
// Robolectric's content resolver. Rows come in through ContentResolver.insert; queries run on the table
// as the app asks them, a URI that ends in an id on that row.
package com.valriza.watchdog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class TableProvider extends ContentProvider {

	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	/** Registers an empty table with these columns (besides _id) under the authority. */
	public static void register(String authority, String... columns) {
		TableProvider provider = Robolectric.buildContentProvider(TableProvider.class).create(authority).get();
		provider.db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getLastPathSegment().matches("\\d+")) {
			// one row, as content://authority/table/<id> asks
			selection = "_id=?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query("t", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("t", null, values));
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
