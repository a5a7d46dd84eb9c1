package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.bt.StandInWatch.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.TimeZone;

/** The watch's time and status requests, answered by WatchdogService. */
@RunWith(RobolectricTestRunner.class)
public class WatchRequestsTest {

	/** The n-th length-prefixed text of the time message (after year, month, day, hour, minute, second). */
	private static String zoneText(Frame time, int n) {
		// Byte 7 is the first text's length byte, because the six fields before it take seven
		// bytes and the year takes two of them. Each loop step skips one length byte plus that
		// many bytes: with "Seoul" at 7, n = 1 lands at 7 + 1 + 5 = 13.
		int p = 7;
		for (int i = 0; i < n; i++) {
			p += 1 + time.u8(p);
		}
		return new String(time.data, p + 1, time.u8(p));
	}

	@Test
	public void timeRequestAndPickedWorldClockZone() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.send(0x3007);
		Frame time = watch.frames(12296).get(0);
		// The year is little-endian: the low byte comes first and the high byte is shifted up by
		// eight.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), time.u8(0) | time.u8(1) << 8);
		assertEquals("Seoul", zoneText(time, 0));
		assertEquals("GMT+9:00", zoneText(time, 1));

		ConnectedWatch.appCommand(71, "Europe/London|London"); // as ZoneList does on a pick
		time = watch.frames(12296).get(0);
		assertEquals("Seoul", zoneText(time, 0));
		assertEquals("London", zoneText(time, 2));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // an id without a region
		try {
			watch.send(0x3007);
			assertEquals("UTC", zoneText(watch.frames(12296).get(0), 0));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void statusRequests() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.send(0x2002, (byte) 80, (byte) 0, (byte) 1);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WatchdogService")) {
			// The level is visible only in the log, so every entry for the tag is scanned, and the
			// or-assignment keeps a hit once one is found.
			logged |= item.msg.startsWith("Batt Lev:80");
		}
		assertTrue(logged);

		watch.send(0x2005, (byte) 0);
		assertTrue(WatchdogService.mWatchdogIsSleep);
		watch.send(0x2005, (byte) 1);
		assertFalse(WatchdogService.mWatchdogIsSleep);

		watch.send(0x3054, (byte) 0);
		assertEquals(0, watch.frames(12373).get(0).u8(0)); // TelephonyManager.CALL_STATE_IDLE

		watch.send(0x3056, (byte) 0);
		assertFalse(new SettingsStore(ConnectedWatch.service).getBoolean("pref_emergency_setting_value", true));
		assertEquals(0, watch.frames(12375).get(0).u8(0));

		watch.send(0x3051, (byte) 1); // the watch is in SOS, the phone is not
		assertEquals(1, watch.frames(12370).get(0).u8(0));
	}
}
