package com.valriza.watchdog.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactNames {

    /**
     * Returns the display name of the first contact matching the number, or "" when nothing
     * matches or the query yields no cursor.
     */
    public static String lookupDisplayName(Context context, String number) {
        ContentResolver resolver = context.getContentResolver();
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                number);
        Cursor record = resolver.query(lookupUri,
                new String[] {
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.TYPE
                }, null, null, null);
        String name = "";
        if (record != null && record.moveToFirst()) {
            name = record.getString(0);
            Log.d("Contacts", "getPbookName c size " + record.getCount() + " " + name);
        }
        // Closed on both the match and no-match paths so the cursor is released before returning.
        if (record != null) {
            record.close();
        }
        return name;
    }

}
