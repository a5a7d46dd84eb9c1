/*
 * Exercises WatchdogFragmentActivity: its start path, the two-page pager with its bottom buttons,
 * the Bluetooth-off and no-Bluetooth exits, the seven-entry options menu, and the settings list.
 * If nothing answers the alive check within 3 s, the activity starts WatchdogService itself. The
 * settings list grows and enables rows once a watch model is stored and DEVICE_UPDATE is
 * broadcast. start() turns the adapter on before building the activity, so the enable request is
 * skipped. menuDialog, text and highlighted are shared by the tests.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.BluetoothService;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher: its start (also the README's start: the paired stand-in watch connects), pages, Bluetooth check,
 * menu and settings page. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogFragmentActivityTest {

	@Test
	public void startsWithTwoPagesAndTheService() throws Exception {
		// The watch exists before the activity is built, so the paired device is already there
		// when the activity starts.
		StandInWatch watch = new StandInWatch(ConnectedWatch.ADDRESS); // paired, Bluetooth on
		WatchdogFragmentActivity activity = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());

		// nothing answers the alive check, so the activity starts the service after 3 s
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent started = shadowOf(activity).getNextStartedService();
		assertNotNull(started);
		assertEquals(new ComponentName(activity, WatchdogService.class), started.getComponent());
		// The service is built from the very intent the activity sent, then attach lets the watch
		// connect to that running service.
		WatchdogService service = Robolectric.buildService(WatchdogService.class, started).create().startCommand(0, 1).get();
		watch.attach();

		// Prints the main screen as text: title, page buttons with the highlighted one in
		// brackets, the two buttons, each device row or the empty text, and whether the service
		// holds a foreground notification.
		StringBuilder screen = new StringBuilder("Main screen:\n");
		screen.append("  title: ").append(((TextView) activity.findViewById(R.id.txtActionBarTitle)).getText()).append('\n');
		// the page buttons at the bottom (the action-bar tabs are not shown: standard navigation)
		screen.append("  pages:");
		for (int id : new int[] { R.id.btnGotoDev, R.id.btnGotoSet }) {
			Button b = (Button) activity.findViewById(id);
			screen.append(highlighted(b) ? " [" + b.getText() + "]" : " " + b.getText());
		}
		screen.append("\n  buttons: ").append(((Button) activity.findViewById(R.id.btnScanBT)).getText())
				.append(", ").append(((Button) activity.findViewById(R.id.btnInputAddr)).getText()).append('\n');
		ListView devices = (ListView) activity.findViewById(R.id.conn_list);
		TextView empty = (TextView) activity.findViewById(R.id.txtNoDevice);
		for (int i = 0; i < devices.getCount(); i++) {
			AppEntry row = (AppEntry) devices.getItemAtPosition(i);
			screen.append("  device: ").append(row.title).append(' ').append(row.summary)
					.append(row.iconRes == R.drawable.device_connected ? " connected" : "").append('\n');
		}
		// The "no device" text is printed only while it is visible, that is, when the list shows
		// nothing.
		if (empty.getVisibility() == View.VISIBLE) {
			screen.append("  devices: ").append(empty.getText()).append('\n');
		}
		screen.append("  service running: ").append(shadowOf(service).getLastForegroundNotification() != null);
		System.out.println(screen);
	}

	static WatchdogFragmentActivity start() {
		// With the adapter enabled, the activity starts without asking the user to turn Bluetooth
		// on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
	}

	@Test
	public void pagesButtonsAliveCheckAndBluetoothOff() {
		// A created service answers the alive check, so after 3 s the activity has started no
		// service.
		Robolectric.buildService(WatchdogService.class).create(); // answers the alive check (APPCMD 112)
		WatchdogFragmentActivity a = start();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertNull(shadowOf(a).getNextStartedService());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		Button dev = (Button) a.findViewById(R.id.btnGotoDev), set = (Button) a.findViewById(R.id.btnGotoSet);
		set.performClick();
		// Each page button moves the pager and swaps the highlight, and the title follows the
		// page.
		assertTrue(pager.getCurrentItem() == 1 && highlighted(set) && !highlighted(dev));
		assertEquals("Settings", text(a.getWindow().getDecorView(), R.id.txtActionBarTitle));
		dev.performClick();
		assertTrue(pager.getCurrentItem() == 0 && highlighted(dev) && !highlighted(set));
		// Moving the pager directly gives the same highlight and title as the button, so both
		// paths share the page-change handling.
		pager.setCurrentItem(1); // where a swipe lands
		assertTrue(highlighted(set) && text(a.getWindow().getDecorView(), R.id.txtActionBarTitle).equals("Settings"));
		a.findViewById(R.id.btnScanBT).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// With Bluetooth off the activity asks to enable it; a cancelled answer toasts and
		// finishes it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(a.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The unsupported-adapter flag is static, so the finally block restores it for later tests
		// even if an assert fails.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		try { // finish() in onResume keeps the window from being shown, so no visible()
			a = Robolectric.buildActivity(WatchdogFragmentActivity.class).create().start().resume().get();
			assertEquals(a.getString(R.string.bt_not_available), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}

	@Test
	public void menuItemsOpenTheirDialogs_exitStopsTheService() throws Exception {
		WatchdogService service = Robolectric.buildService(WatchdogService.class).create().get();
		WatchdogFragmentActivity a = start();
		MenuBuilder menu = new MenuBuilder(a);
		// The options menu holds one item whose submenu has seven entries; menuDialog reaches them
		// by ids 1 to 7.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		SubMenu items = menu.getItem(0).getSubMenu();
		assertEquals(7, items.size());
		// Preparing the panel sets entry 0's title from the emergency state, so it must run again
		// after that state changes.
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals(a.getString(R.string.start_emergency), items.getItem(0).getTitle().toString());
		SettingsStore prefs = new SettingsStore(a);
		// Entry 1's message follows the state: the default preference gives the start message, a
		// false pref_emergency_setting_value gives the disable message, and a true emergencyState
		// gives the stop message.
		menuDialog(a, 1, R.string.emergency_start_msg_50);
		prefs.putBoolean("pref_emergency_setting_value", false);
		menuDialog(a, 1, R.string.emergency_disable_msg);
		WatchdogService.emergencyState = true;
		try {
			a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			assertEquals(a.getString(R.string.stop_emergency), items.getItem(0).getTitle().toString());
			menuDialog(a, 1, R.string.emergency_stop_msg);
		} finally {
			// emergencyState is static, so it is reset in finally to keep later tests from
			// starting in emergency mode.
			WatchdogService.emergencyState = false;
		}
		menuDialog(a, 2, R.string.dialog_stop_music_msg);
		menuDialog(a, 3, R.string.dialog_scan_music_msg);
		// Entry 4 shows a list dialog with 7 rows.
		assertEquals(7, ((ListView) menuDialog(a, 4, 0).findViewById(R.id.dialog_list)).getCount());
		// Entry 5, remove history, fails with err1 because no watch is connected.
		menuDialog(a, 5, R.string.remove_history_err1); // not connected
		View help = menuDialog(a, 6, 0);
		// The help view shows the app version and, in its own field, the MCU version in
		// parentheses: "1.0.0" plus a space plus "(" + ver_unknown + ")".
		assertEquals("1.0.0 (" + a.getString(R.string.ver_unknown) + ")", text(help, R.id.txtAppVer) + " " + text(help, R.id.txtMCUVer));
		assertEquals(View.GONE, help.findViewById(R.id.ll_str_test).getVisibility());
		prefs.putBoolean("pref_test_mode_en", true);
		// The help dialog's test strip is shown only while pref_test_mode_en is true.
		assertEquals(View.VISIBLE, menuDialog(a, 6, 0).findViewById(R.id.ll_str_test).getVisibility());
		StandInWatch watch = new StandInWatch(ConnectedWatch.ADDRESS);
		// Command 61 with the address picks this watch, so attach can link it before the exit.
		ConnectedWatch.appCommand(61, ConnectedWatch.ADDRESS); // the watch picked
		watch.attach();
		menuDialog(a, 7, R.string.dialog_exit_msg);
		// Confirming exit finishes the activity, makes the service stop itself and closes the
		// Bluetooth link (state 0).
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing() && shadowOf(service).isStoppedBySelf()); // APPCMD 110
		assertEquals(0, BluetoothService.getState()); // the link closed
	}

	@Test
	public void settingsRowsFollowTheWatchModelAndOpenTheirScreens() {
		// The service must be running, because the plugin list needs it.
		Robolectric.buildService(WatchdogService.class).create(); // the plugin list needs it running
		WatchdogFragmentActivity a = start();
		ListView rows = (ListView) a.findViewById(R.id.setting_list);
		// Before any watch model is stored the list has 8 rows, and rows 4 and 5 are disabled, so
		// tapping row 4 starts nothing.
		assertEquals(8, rows.getCount()); // never connected: no plugin row, mail and messenger rows greyed and inert
		assertFalse(((AppEntry) rows.getItemAtPosition(4)).enabled || ((AppEntry) rows.getItemAtPosition(5)).enabled);
		rows.performItemClick(null, 4, 4);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Storing model 0 and broadcasting DEVICE_UPDATE rebuilds the list: 9 rows, with rows 4
		// and 5 enabled.
		new SettingsStore(a).putInt("pref_conn_dev_global", 0); // the service stores the watch model, then DEVICE_UPDATE
		a.sendBroadcast(new Intent("com.valriza.watchdog.DEVICE_UPDATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, rows.getCount());
		assertTrue(((AppEntry) rows.getItemAtPosition(4)).enabled && ((AppEntry) rows.getItemAtPosition(5)).enabled);

		rows.performItemClick(null, 1, 1);
		AlertDialog alerts = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Call", "SMS", "Alarm" }, shadowOf(alerts).getItems());
		// The looper idle lays out the ticked rows, so clickOnItem finds them.
		shadowOf(Looper.getMainLooper()).idle(); // lays the ticked rows out
		// Unticking SMS (index 1) stores false and broadcasts command 65 with the preference name
		// as val, read here as "65 pref_sms_en".
		shadowOf(alerts).clickOnItem(1);
		assertFalse(new SettingsStore(a).getBoolean("pref_sms_en", true));
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("65 pref_sms_en", last.getIntExtra("cmd", 0) + " " + last.getStringExtra("val"));

		// Row index to expected screen. Row 1 is null because it opens the alert-choice dialog,
		// and PluginList at row 8 exists only after the model update above.
		Class<?>[] screens = { SettingEmergencyMain.class, null, SettingTwitter.class, SettingFacebook.class, SettingEmail.class,
				SettingAppNotiActivity.class, ZoneList.class, EditSendSMSTemplate.class, PluginList.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				rows.performItemClick(null, i, i);
				Intent started = shadowOf(a).getNextStartedActivity();
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
				// Building each started screen from its intent checks that it can open with its
				// layout and resources.
				Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup(); // opens with its resources
			}
		}
	}

	/** Picks menu item id, checks the dialog's message (msg != 0), returns its view. */
	static View menuDialog(WatchdogFragmentActivity activity, int id, int msg) {
		// Shadow menu clicks dispatch the given id; the dialog the item opened is taken as the
		// latest alert dialog.
		shadowOf(activity).clickMenuItem(id);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		if (msg != 0) {
			assertEquals(activity.getString(msg), String.valueOf(dialog.getMessage()));
		}
		return dialog.getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean highlighted(Button b) {
		// A button counts as highlighted when its background came from either pressed drawable;
		// which button uses which drawable is not checked.
		int res = shadowOf(b.getBackground()).getCreatedFromResId();
		return res == R.drawable.bottom_menu_connection_p || res == R.drawable.bottom_menu_settings_p;
	}
}
