package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.activity.TestModeMessages;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help dialog's test commands (APPCMD 150) fake a ring, SMS and an alarm to the watch. */
@RunWith(RobolectricTestRunner.class)
public class TestModeCommandsTest {

	@Test
	public void testCommandsReachTheWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.frames();
		ConnectedWatch.appCommand(150, "0"); // ring, missed after 5 s
		assertEquals("01012345678", new String(watch.frames(12302).get(0).data, 2, 11));
		watch.send(12339); // the watch shows it
		watch.idleFor(5000);
		assertEquals(1, watch.frames(12305).get(0).u8(0)); // missed
		ConnectedWatch.appCommand(150, "1");
		assertEquals("+82311234567", new String(watch.frames(12297).get(0).data, 1, 12));
		ConnectedWatch.appCommand(150, "5");
		assertEquals("Alarm Test", new String(watch.frames(12310).get(0).data, 4, 10));
		int next = TestModeMessages.messageIndex;
		ConnectedWatch.appCommand(150, "255");
		String text = TestModeMessages.messages[next];
		assertEquals(text, new String(watch.frames(12298).get(0).data, 3, text.length()));
	}
}
