package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The 12-hour alarm armed on connect makes the service send the time again. */
@RunWith(RobolectricTestRunner.class)
public class TimeUpdateAlarmTest {

	@Test
	public void twelveHourAlarmSendsTheTime() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		// Drains the frames sent while connecting, so the count below sees only what the alarm's
		// firing produced.
		watch.frames();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(12 * 3600 * 1000L, alarm.interval);
		alarm.operation.send();
		assertEquals(1, watch.frames(12296).size());
	}
}
