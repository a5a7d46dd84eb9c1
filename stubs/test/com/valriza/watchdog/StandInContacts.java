// Stand-in for the contacts provider (authority com.android.contacts): contacts and their phone numbers in an
// in-memory SQLite database, registered in Robolectric's content resolver. A contact's URI (contacts/<id>)
// answers its row (_id, has_phone_number); data/phones answers the phone rows (contact_id, data1 = number,
// data2 = type) with the selection the app gives.
package com.valriza.watchdog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class StandInContacts extends ContentProvider {

	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	public static StandInContacts register() {
		StandInContacts p = Robolectric.buildContentProvider(StandInContacts.class).create(ContactsContract.AUTHORITY).get();
		p.db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, has_phone_number INTEGER)");
		p.db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		return p;
	}

	/** Adds a contact with these phones (type, number, type, number, ...) and returns its URI. */
	public Uri add(Object... phones) {
		ContentValues contact = new ContentValues();
		contact.put("has_phone_number", phones.length > 0 ? 1 : 0);
		long id = db.insert("contacts", null, contact);
		for (int i = 0; i < phones.length; i += 2) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data2", (Integer) phones[i]);
			phone.put("data1", (String) phones[i + 1]);
			db.insert("phones", null, phone);
		}
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getPathSegments().get(0).equals("contacts")) {
			return db.query("contacts", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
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
