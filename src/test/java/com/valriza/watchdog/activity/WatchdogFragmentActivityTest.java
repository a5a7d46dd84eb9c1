package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The launcher starts with Bluetooth on, shows its two pages and starts WatchdogService, which connects the paired
 * stand-in watch; also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogFragmentActivityTest {

	@Test
	public void startsWithTwoPagesAndTheService() throws Exception {
		StandInWatch watch = new StandInWatch(ConnectedWatch.ADDRESS); // paired, Bluetooth on
		WatchdogFragmentActivity activity = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());

		// nothing answers the alive check, so the activity starts the service after 3 s
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent started = shadowOf(activity).getNextStartedService();
		assertNotNull(started);
		assertEquals(new ComponentName(activity, WatchdogService.class), started.getComponent());
		WatchdogService service = Robolectric.buildService(WatchdogService.class, started).create().startCommand(0, 1).get();
		watch.attach();

		StringBuilder screen = new StringBuilder("Main screen:\n");
		screen.append("  title: ").append(((TextView) activity.findViewById(R.id.txtActionBarTitle)).getText()).append('\n');
		for (int i = 0; i < activity.getSupportActionBar().getTabCount(); i++) {
			screen.append("  page ").append(i).append(": ").append(activity.getSupportActionBar().getTabAt(i).getText()).append('\n');
		}
		ListView devices = (ListView) activity.findViewById(R.id.conn_list);
		TextView empty = (TextView) activity.findViewById(R.id.txtNoDevice);
		for (int i = 0; i < devices.getCount(); i++) {
			AppEntry row = (AppEntry) devices.getItemAtPosition(i);
			screen.append("  device: ").append(row.title).append(' ').append(row.summary)
					.append(row.iconRes == R.drawable.device_connected ? " connected" : "").append('\n');
		}
		if (empty.getVisibility() == View.VISIBLE) {
			screen.append("  devices: ").append(empty.getText()).append('\n');
		}
		screen.append("  service running: ").append(shadowOf(service).getLastForegroundNotification() != null);
		System.out.println(screen);
	}
}
