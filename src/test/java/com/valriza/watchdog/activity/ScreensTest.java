/*
 * Covers several smaller screens, each built with Robolectric. The zone list remembers its sort
 * order and scroll index and hands a picked zone to the service. The notification-app screen and
 * SettingTalk list installed packages and store taps, and their notices close on a java.util.Timer
 * in real time. The search screen animates until a broadcast finishes it, and the list adapter
 * renders a recycled row like a fresh one. The static helpers flatten a row's texts, click a row
 * with a built view, and check sort order by a map key.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/** The world clock, the monitored-app screens (SettingAppNotiActivity, SettingTalk) and the find-my-phone screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The saved index 5 scrolls the id-sorted list to row 5, and menu item 1 switches to offset
	 * order, which a newly opened list keeps. Tapping row 3 then sends the zone to the service,
	 * stores index 3 and closes the screen.
	 */
	@Test
	public void zoneListSortIsRememberedAndAPickedZoneReachesTheService() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Robolectric.buildService(WatchdogService.class).create();
		SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
		prefs.putInt("pref_timezone_index", 5);
		ZoneList zones = Robolectric.buildActivity(ZoneList.class).setup().get();
		assertTrue(sortedBy(zones.zoneListView, "id"));
		assertEquals(5, zones.zoneListView.getFirstVisiblePosition());
		shadowOf(zones).clickMenuItem(1);
		assertTrue(sortedBy(zones.zoneListView, "offset"));
		ListView reopened = Robolectric.buildActivity(ZoneList.class).setup().get().zoneListView;
		// Both checks together show the order really changed: sorted by offset and no longer by
		// id.
		assertTrue(sortedBy(reopened, "offset") && !sortedBy(reopened, "id"));

		Map<?, ?> zone = (Map<?, ?>) zones.zoneListView.getItemAtPosition(3);
		zones.zoneListView.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// The selected zone is the row's id and name joined by a bar.
		assertEquals(zone.get("id") + "|" + zone.get("name"), ZoneList.getSelectedZone()); // APPCMD 71 in the service
		assertEquals(3, prefs.getIntOr("pref_timezone_index", 0));
		assertTrue(zones.isFinishing());
	}

	/**
	 * SettingTalk with no packages installed shows its empty notice. After two packages are
	 * installed, the notification screen lists them by label and stores a tap in
	 * NotifyPackageStore, and SettingTalk stores a tap as false under the package name; both
	 * notices close after at least three seconds.
	 */
	@Test
	public void monitoredAppsListedAndStored_noticesCloseAfterThreeSeconds() throws InterruptedException {
		// Start time for the later three-second bound on the notices.
		long start = System.currentTimeMillis();
		SettingTalk none = Robolectric.buildActivity(SettingTalk.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.txtinfolist).getVisibility()); // talk_no_list
		// Kakao as "Talk" and LINE as "LINE": by name LINE comes first, by package Kakao
		for (String[] app : new String[][] { { "com.kakao.talk", "Talk" }, { "jp.naver.line.android", "LINE" } }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = app[0];
			info.applicationInfo.nonLocalizedLabel = app[1];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		SettingAppNotiActivity noti = Robolectric.buildActivity(SettingAppNotiActivity.class).setup().get();
		ListView list = (ListView) noti.findViewById(R.id.lstApps);
		AppEntry line = (AppEntry) list.getItemAtPosition(0);
		// Row 0 is the package whose label sorts first, although its package name sorts second, so
		// the list is ordered by label.
		assertTrue(list.getCount() == 2 && line.title.equals("LINE") && line.icon != null && !line.checked);
		// Only the tapped package becomes a notify package; the other stays off.
		tap(list, 0);
		assertTrue(line.checked && NotifyPackageStore.isNotifyPackage("jp.naver.line.android"));
		assertFalse(NotifyPackageStore.isNotifyPackage("com.kakao.talk"));
		noti.findViewById(R.id.btnNotiAccess).performClick();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(noti).getNextStartedActivity().getAction());

		SettingTalk talk = Robolectric.buildActivity(SettingTalk.class).setup().get();
		list = (ListView) talk.findViewById(R.id.setting_list_with_btn);
		assertEquals("Talk", ((AppEntry) list.getItemAtPosition(0)).title);
		tap(list, 0);
		// The true default means this passes only if false was actually written.
		assertFalse(new SettingsStore(talk).getBoolean("com.kakao.talk", true));
		talk.findViewById(R.id.btn_bottom).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(talk).getNextStartedActivity().getAction());

		// java.util.Timer runs in real time on its own thread; its dismiss is posted to the main looper
		while ((none.setupDialog.isShowing() || noti.alertDialog.isShowing()) && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(none.setupDialog.isShowing() || noti.alertDialog.isShowing());
		// The notices close no earlier than three seconds after the start.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		// Taking the screen through pause, stop and destroy closes its notice without waiting for
		// the timer.
		SettingTalk rotated = Robolectric.buildActivity(SettingTalk.class).setup().pause().stop().destroy().get();
		assertFalse(rotated.setupDialog.isShowing()); // closed with its screen

		// bt/ReceiverBt sends this when Bluetooth goes off
		noti.sendBroadcast(new Intent("com.valriza.watchdog.STOP_SERVICE"));
		// Runs the broadcast so the screen can react before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(noti.isFinishing());
	}

	@Test
	public void searchAnimatesAndClosesOnFinishSearchOrServiceStop() {
		// Each action gets a new screen, so one finish does not hide the other.
		for (String action : new String[] { "com.valriza.watchdog.FINISH_SEARCH", "com.valriza.watchdog.STOP_SERVICE" }) {
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
			AnimationDrawable animation = (AnimationDrawable) search.findViewById(R.id.imgvSearch).getBackground();
			// The animation has three frames and is already running right after setup.
			assertTrue(animation.getNumberOfFrames() == 3 && animation.isRunning());
			search.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(action, search.isFinishing());
		}
	}

	@Test
	public void recycledRowShowsItsNewEntry() {
		Context c = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(c);
		for (int type : new int[] { 0, 2, 4 }) {
			ArrayList<AppEntry> items = new ArrayList<AppEntry>();
			items.add(new AppEntry(type, null, "no summary", null, false, true));
			items.add(new AppEntry(type, null, "title", "summary", false, true));
			MultiTypeListAdapter adapter = new MultiTypeListAdapter(c, items);
			assertEquals(texts(adapter.getView(1, null, parent)), texts(adapter.getView(1, adapter.getView(0, null, parent), parent)));
		}
	}

	/** Each text of a row: content, visibility, padding. */
	static String texts(View v) {
		// The text, visibility and left, top and bottom padding of each TextView are joined into
		// one string; the recursion visits every child of each ViewGroup, so any changed text,
		// visibility or padding changes the result.
		String s = v instanceof TextView ? ((TextView) v).getText() + " " + v.getVisibility() + " " + v.getPaddingLeft() + v.getPaddingTop() + v.getPaddingBottom() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static void tap(ListView list, int position) {
		// Builds the row's view so the click has a view to pass along with its position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@SuppressWarnings("unchecked")
	static boolean sortedBy(ListView list, String key) {
		for (int i = 1; i < list.getCount(); i++) {
			Comparable<Object> a = (Comparable<Object>) ((Map<?, ?>) list.getItemAtPosition(i - 1)).get(key);
			if (a.compareTo(((Map<?, ?>) list.getItemAtPosition(i)).get(key)) > 0) {
				return false;
			}
		}
		return true;
	}
}
