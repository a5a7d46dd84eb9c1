package com.valriza.watchdog.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.valriza.watchdog.util.DateFormatter;
import com.valriza.watchdog.util.Logger;

import java.util.Date;

/**
 * Reads the calendar event whose reminder has just fired: the newest calendar alert that is due.
 */
public class AlarmText {
    private static final String TAG = "AlarmText";

    // the provider's alert table; spelled out because CalendarContract's Uri constant needs API 14
    private static final Uri ALERTS_URI = Uri.parse("content://com.android.calendar/calendar_alerts");

    /** Title of the event, or null when no alert is due. */
    public static String getTitle(Context context) {
        String title = null;
        Cursor cursor = queryLastAlert(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
                if (title == null) {
                    title = "";
                }
            }
            cursor.close();
        }
        Logger.debug(TAG, "getTitle " + title);
        return title;
    }

    /** Start of the event as yyMMddHHmmss, or null when no alert is due. */
    public static String getBody(Context context) {
        String begin = null;
        Cursor cursor = queryLastAlert(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                begin = DateFormatter.format(new Date(cursor.getLong(1)), "yyMMddHHmmss");
            }
            cursor.close();
        }
        Logger.debug(TAG, "getBody " + begin);
        return begin;
    }

    private static Cursor queryLastAlert(Context context) {
        return context.getContentResolver().query(ALERTS_URI,
                new String[] {
                        CalendarContract.CalendarAlerts.TITLE,
                        CalendarContract.CalendarAlerts.BEGIN
                },
                CalendarContract.CalendarAlerts.ALARM_TIME + " <= ?",
                new String[] { Long.toString(System.currentTimeMillis()) },
                CalendarContract.CalendarAlerts.ALARM_TIME + " DESC");
    }
}
