/*
 * StandInPlugin objects, each built with a label, a package and a state, receive broadcasts while
 * the tests act as the watch. The watch asks for the menu (12351), activates a plugin (12355),
 * touches it (12361) and asks for golf (12366); the tests then check what reaches the plugin and
 * which frames reach the watch. until() collects frames over real time because the app sends from
 * its own threads. menu() is the shared first step that makes a plugin selectable.
 */
package com.valriza.watchdog.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.bt.StandInWatch.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plugin apps, played by broadcasts, and the stand-in watch: menu, activation and touches, screen data, golf. */
@RunWith(RobolectricTestRunner.class)
public class PluginWatchTest {

	/** The watch's frames (acks left out) until one with this tag came; the app's sender threads sleep in real time. */
	static List<Frame> until(StandInWatch watch, int tag) throws InterruptedException {
		List<Frame> got = new ArrayList<Frame>();
		// Polls every 20 ms for at most 10 s and keeps every frame whose tag is not 1; only the
		// last collected frame is checked, so an earlier frame with the tag does not end the wait.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Frame f : watch.frames()) {
				if (f.tag != 1) {
					got.add(f);
				}
			}
			if (!got.isEmpty() && got.get(got.size() - 1).tag == tag) {
				return got;
			}
		}
		throw new AssertionError("no frame " + tag);
	}

	static String tags(List<Frame> frames) {
		String tags = "";
		for (Frame f : frames) {
			// Each tag gets a leading space, so two frames give " 12352 12357", as in the asserts.
			tags += " " + f.tag;
		}
		return tags;
	}

	/** The watch asks for the menu (idle Memo, enabled Note); returns the menu frames. */
	static List<Frame> menu(StandInWatch watch) throws Exception {
		watch.frames();
		watch.send(12351, (byte) 0);
		// Moves the scheduler 2 s on, then waits for the closing 12358 frame.
		watch.idleFor(2000);
		return until(watch, 12358);
	}

	@Test
	public void watchGetsTheMenuOfEnabledPlugins() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		new StandInPlugin("Memo", "com.example.memo", 0);
		new StandInPlugin("Note", "com.example.note", 1);
		List<Frame> menu = menu(watch);
		// Only Note is enabled, so the first menu frame's count byte is 1; the 12354 frame holds
		// Note's name, its length at byte 1 and its text from byte 2.
		assertEquals(" 12352 12357 12354 12358", tags(menu));
		assertEquals(1, menu.get(0).u8(0));
		assertEquals("Note", new String(menu.get(2).data, 2, menu.get(2).u8(1)));
		assertEquals(1, menu.get(3).u8(1));
	}

	@Test
	public void watchActivatesAPluginAndTouchesIt() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		new StandInPlugin("Memo", "com.example.memo", 0);
		StandInPlugin note = new StandInPlugin("Note", "com.example.note", 1);
		menu(watch);
		// Activating index 0 moves Note to state 2 and the watch gets a 12356 reply of 1; sending
		// 0 in the first byte moves it back to state 1.
		watch.send(12355, (byte) 1, (byte) 0); // menu index 0 is Note
		assertEquals(2, note.state);
		assertEquals(1, watch.frames(12356).get(0).u8(0));
		watch.send(12361, (byte) 1, (byte) 30, (byte) 40); // action, x, y
		// The plugin records a touch as x, y and then the action, while the frame puts the action
		// first.
		assertArrayEquals(new int[] {30, 40, 1}, note.touches.get(0));
		watch.send(12355, (byte) 0, (byte) 0);
		assertEquals(1, note.state);
	}

	@Test
	public void activePluginDrawsOnTheWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		StandInPlugin note = new StandInPlugin("Note", "com.example.note", 1);
		menu(watch);
		watch.send(12355, (byte) 1, (byte) 0);
		watch.frames();
		// The text action's numbers go out in order, with the string's length 5 before its bytes
		// and the last two numbers after them.
		note.send(21, PluginActText.CREATOR, 3, 10, 20, 100, 16, 1, "Hello", 12, 2);
		note.send(22, PluginActImg.CREATOR, 5, 40, 32, 32, 100, new byte[100]);
		note.send(23, 0);
		List<Frame> screen = until(watch, 12358);
		// The expected frames are 12357, the text frame 12360, two 12359 image frames and 12358,
		// whose byte 1 is 2.
		assertEquals(" 12357 12360 12359 12359 12358", tags(screen));
		assertArrayEquals(new byte[] {3, 10, 20, 100, 16, 1, 5, 'H', 'e', 'l', 'l', 'o', 12, 2}, screen.get(1).data);
		assertArrayEquals(new byte[] {1, 5, 40, 32, 32, 2, 4, 0, 0, 0, 0}, screen.get(3).data); // chunk 1 of 2, 4 bytes
		assertEquals(2, screen.get(4).u8(1));

		// The popup frame carries the label after its length byte and ends with the last number
		// passed, 5.
		note.send(10, PluginMsg.CREATOR, "Note", "Buy milk", 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5);
		Frame popup = watch.frames(12349).get(0);
		assertEquals("Note", new String(popup.data, 1, popup.u8(0)));
		assertEquals(5, popup.u8(popup.data.length - 1));

		// the watch cancels (ack 15) at the first chunk of the first of two images (4 chunks each): none of the second comes
		note.send(22, PluginActImg.CREATOR, 5, 40, 32, 32, 300, new byte[300]);
		note.send(22, PluginActImg.CREATOR, 6, 40, 32, 32, 300, new byte[300]);
		note.send(23, 0);
		List<Frame> sent = until(watch, 12359);
		// Answering the first image chunk with 15 cancels the rest; for the next 1.5 s, every
		// chunk that still arrives must carry image 5 in byte 1, never 6.
		watch.ack(sent.get(sent.size() - 1), 15);
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Frame f : watch.frames(12359)) {
				assertEquals(5, f.u8(1));
			}
		}

		// with no service attached, a plugin's end of data (25) is dropped
		PluginServerManager.getInstance().attach(RuntimeEnvironment.getApplication(), null);
		// No assertion follows: the test ends once this send returns without failing.
		note.send(25, 0);
	}

	@Test
	public void golfStartsThePluginAndItsDataReachesTheWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		StandInPlugin golf = new StandInPlugin("Golf", "com.valriza.watchdog.pip.golf", 0);
		watch.frames();
		// Before the package is installed, the golf request is answered with 0.
		watch.send(12366, (byte) 1);
		assertEquals(0, watch.frames(12367).get(0).u8(0));

		PackageInfo info = new PackageInfo();
		info.packageName = golf.pkg;
		// Once the package manager knows the package, the same request ends with command 11
		// reaching the plugin and a reply of 1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		watch.send(12366, (byte) 1);
		assertEquals(Integer.valueOf(11), golf.cmds.get(golf.cmds.size() - 1));
		assertEquals(1, watch.frames(12367).get(0).u8(0));

		golf.send(31, PluginActGolfData.CREATOR, "Hole 1", "Par 4", (byte) 1, "320m");
		// The first string fills bytes 0 to 5 of the 12368 frame; the second string's length is at
		// byte 10 and its text starts at byte 11.
		Frame data = until(watch, 12368).get(0);
		assertEquals("Hole 1", new String(data.data, 0, 6));
		assertEquals("Par 4", new String(data.data, 11, data.u8(10)));

		watch.send(8197, (byte) 0); // the watch sleeps
		golf.send(31, PluginActGolfData.CREATOR, "Hole 2", "Par 3", (byte) 1, "150m");
		// Joining every GolfDataSender thread makes sure the sender is done before the test checks
		// that nothing went out while the watch slept.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GolfDataSender) {
				t.join();
			}
		}
		assertEquals(0, watch.frames(12368).size());
		// Waking delivers the held Hole 2 data; a 12371 request then yields exactly one more 12368
		// frame.
		watch.send(8197, (byte) 1); // and wakes
		assertEquals("Hole 2", new String(watch.frames(12368).get(0).data, 0, 6));
		watch.send(12371, (byte) 0);
		assertEquals(1, watch.frames(12368).size());
	}
}
