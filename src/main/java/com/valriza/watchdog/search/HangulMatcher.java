package com.valriza.watchdog.search;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Finds the phone numbers whose contact name contains the query at any position. Letters match
 * without regard to case, and a Korean initial consonant (ㄱ to ㅎ) in the query also matches any
 * Hangul syllable that starts with it, so "ㄱㄷ" finds "김대중" and "홍길동".
 */
public class HangulMatcher {

    /**
     * The 19 initial consonants in the order of the Hangul syllable block, where each one leads 588
     * syllables starting at U+AC00.
     */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /**
     * Stores the hits in name order into out from slot offset on and returns how many there are,
     * which may be more than out holds. page is not used: the whole result is kept for paging.
     */
    public int search(SearchResult out, int offset, String query, Context context, int page) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return 0;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (name != null && contains(name, query)) {
                out.set(offset + count, name, cursor.getString(1));
                count++;
            }
        }
        cursor.close();
        return count;
    }

    static boolean contains(String name, String query) {
        for (int start = 0; start + query.length() <= name.length(); start++) {
            int i = 0;
            while (i < query.length() && matches(name.charAt(start + i), query.charAt(i))) {
                i++;
            }
            if (i == query.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(char c, char q) {
        if (c >= 0xAC00 && c <= 0xD7A3 && INITIALS.indexOf(q) >= 0) {
            return INITIALS.charAt((c - 0xAC00) / 588) == q;
        }
        return Character.toLowerCase(c) == Character.toLowerCase(q);
    }
}
