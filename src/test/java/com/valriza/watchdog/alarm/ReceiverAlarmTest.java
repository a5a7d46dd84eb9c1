/*
 * Checks that a clock alarm broadcast and a calendar EVENT_REMINDER each send frame 12310 to the
 * watch, with the text from byte 4 and a 12-character timestamp from byte 12. TableProvider serves
 * the calendar authority with title, begin and alarmTime columns, so the rows inserted here are
 * what the reminder receiver reads. A long title is cut to 31 bytes.
 */
package com.valriza.watchdog.alarm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.TableProvider;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.bt.StandInWatch.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

/** A clock app's alarm and a calendar reminder reach the watch as 12310 {text, yyMMddHHmmss}. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverAlarmTest {

	@Test
	public void clockAlarmAndCalendarReminderGoToTheWatch() throws Exception {
		TableProvider.register("com.android.calendar", "title", "begin", "alarmTime");
		StandInWatch watch = ConnectedWatch.connect();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
		// The clock alarm carries the fixed text "Alarm": 5 bytes from offset 4.
		assertEquals("Alarm", new String(watch.frames(12310).get(0).data, 4, 5));

		ContentValues alert = new ContentValues();
		alert.put("title", "Dentist");
		// GregorianCalendar's month is zero-based, so the 4 passed here appears as "05" in the
		// timestamp, and 9:30 as "093000".
		alert.put("begin", new GregorianCalendar(2024, 4, 1, 9, 30).getTimeInMillis());
		alert.put("alarmTime", 0L);
		app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendar_alerts"), alert);
		// Each reminder names its own row id in the URI; the second insert is read through /2.
		app.sendBroadcast(new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1")));
		Frame reminder = watch.frames(12310).get(0);
		assertEquals("Dentist", new String(reminder.data, 4, 7));
		assertEquals("240501093000", new String(reminder.data, 12, 12));
		// Seven copies of a 21-character phrase make 147 bytes; only the first 31 reach the frame:
		// the phrase once (21) plus its first 10 characters, "Dentist at".
		alert.put("title", String.join("", java.util.Collections.nCopies(7, "Dentist at the clinic"))); // 147 bytes: the first 31 go
		alert.put("alarmTime", 1L);
		app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendar_alerts"), alert);
		app.sendBroadcast(new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/2")));
		assertEquals("Dentist at the clinicDentist at", new String(watch.frames(12310).get(0).data, 4, 31));
	}
}
