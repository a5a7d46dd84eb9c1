/*
 * Tests PluginList against StandInPlugin instances that answer the screen's query. open builds the
 * screen and runs two seconds of looper time for the answers, and row renders a row's two texts
 * and toggle state as one string. The first test goes from an empty list to two plugins and
 * switches on the idle one. The second opens the list while a connected watch is receiving the
 * plugin menu, then waits in real time until the screen shows the count.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.plugin.StandInPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The plugin list screen asks the plugins, lists their answers and switches them. */
@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

	static PluginList open() {
		PluginList list = Robolectric.buildActivity(PluginList.class).setup().get();
		// Runs two seconds of queued main-looper work so the plugins' answers are in the list
		// before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return list;
	}

	static String row(PluginList list, int i) {
		ListView view = (ListView) list.findViewById(R.id.lstPlugin);
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so no
		// layout pass is needed.
		View row = view.getAdapter().getView(i, null, view);
		return ((TextView) row.findViewById(R.id.tv_info1)).getText() + " " + ((TextView) row.findViewById(R.id.tv_info2)).getText()
				+ " " + ((ToggleButton) row.findViewById(R.id.tb_enable)).isChecked();
	}

	@Test
	public void listsThePluginsAndSwitchesOne() {
		Robolectric.buildService(WatchdogService.class).create();
		PluginList list = open();
		TextView header = (TextView) list.findViewById(R.id.txtemptylist);
		assertEquals(list.getString(R.string.plugin_no_list), header.getText().toString());

		// The last argument sets the plugin's state: 0 renders as Idle and unchecked, 1 as Enabled
		// and checked.
		StandInPlugin clock = new StandInPlugin("Clock", "com.example.clock", 0);
		new StandInPlugin("Memo", "com.example.memo", 1);
		// A new screen is opened so the two plugins are listed.
		list = open();
		header = (TextView) list.findViewById(R.id.txtemptylist);
		assertEquals(list.getString(R.string.plugin_list_tile) + " : 2", header.getText().toString());
		assertEquals(Arrays.asList("Clock Idle false", "Memo Enabled true"), Arrays.asList(row(list, 0), row(list, 1)));

		ListView view = (ListView) list.findViewById(R.id.lstPlugin);
		// performClick returns true only when a click listener ran; the toggle then sends commands
		// 0 and 1 to that plugin, and the row shows Enabled.
		assertTrue(view.getAdapter().getView(0, null, view).findViewById(R.id.tb_enable).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0, 1), clock.cmds);
		assertEquals("Clock Enabled true", row(list, 0));
	}

	@Test
	public void listOpenedWhileTheWatchGetsTheMenuShowsItsEnd_emptiesOnPause() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		for (char c : "ABCDE".toCharArray()) {
			new StandInPlugin("" + c, "com.example." + c, 1);
		}
		open();
		watch.send(12351, (byte) 0);
		watch.idleFor(2000); // the menu goes to the watch, a second for each enabled plugin
		ActivityController<PluginList> screen = Robolectric.buildActivity(PluginList.class).setup();
		TextView header = (TextView) screen.get().findViewById(R.id.txtemptylist);
		String none = header.getText().toString();
		// Polls for up to 15 s of real time, 50 ms apart, until the header text differs from what
		// it showed first.
		for (long end = System.currentTimeMillis() + 15000; header.getText().toString().equals(none) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle(); // till the menu's end (1961) reaches the list
		}
		assertEquals(screen.get().getString(R.string.plugin_list_tile) + " : 5", header.getText().toString());
		screen.pause();
		// Pausing empties the five-row list to zero rows.
		assertEquals(0, ((ListView) screen.get().findViewById(R.id.lstPlugin)).getCount());
	}
}
