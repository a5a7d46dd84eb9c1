/*
 * Drives the main screen's connection page under Robolectric. startApp launches
 * WatchdogFragmentActivity with Bluetooth enabled, then builds the service from the intent that
 * activity started and keeps it in a field the first test reads. Two tests pick the watch, either
 * from its list row after a bond broadcast or by typing the second half of its address, and then
 * attach the StandInWatch and check BluetoothService. The menu test starts from
 * ConnectedWatch.connect instead, and reads the watch's frames and the connection-test and help
 * dialogs both before and after the link drops.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The connection page picks the watch, by its row or by a typed address; the menu's connection test and help. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPageTest {

	/**
	 * Set by startApp; the first test reads its last foreground notification to see the connected
	 * text.
	 */
	private WatchdogService service;

	/** Launches the main screen with Bluetooth on and starts the service as it asks; no watch is known yet. */
	private WatchdogFragmentActivity startApp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		WatchdogFragmentActivity activity = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		// Runs three seconds of queued main-looper work so the activity's start-up steps have run
		// before the service intent it started is read.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		service = Robolectric.buildService(WatchdogService.class,
				shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
		return activity;
	}

	/**
	 * Clicks menu item Menu.FIRST + item and returns the newest AlertDialog, which is the one that
	 * click opened; item 4 is the connection test and item 5 the help dialog with the MCU version.
	 */
	private static AlertDialog menu(WatchdogFragmentActivity activity, int item) {
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + item);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tapOnThePairedWatchConnectsIt() throws Exception {
		WatchdogFragmentActivity activity = startApp();
		StandInWatch watch = new StandInWatch(ConnectedWatch.ADDRESS); // paired now
		// The bond-state broadcast is what puts the watch on the page, so that row 0 carries its
		// address as summary.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = (ListView) activity.findViewById(R.id.conn_list);
		assertEquals(ConnectedWatch.ADDRESS, ((AppEntry) devices.getItemAtPosition(0)).summary);

		// The test relies on the raw state numbers: 1 before the tap, 3 once the watch has
		// attached.
		assertEquals(1, BluetoothService.getState()); // only listening
		shadowOf(devices).performItemClick(0);
		watch.attach();
		assertEquals(3, BluetoothService.getState());
		assertEquals(R.drawable.device_connected, ((AppEntry) devices.getItemAtPosition(0)).iconRes);
		assertEquals(activity.getText(R.string.app_indi_connect),
				shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
	}

	@Test
	public void typedAddressConnects() throws Exception {
		WatchdogFragmentActivity activity = startApp();
		StandInWatch watch = new StandInWatch(ConnectedWatch.ADDRESS); // in reach, known by its address only
		activity.findViewById(R.id.btnInputAddr).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog prefills the first six hex digits of the address without colons, so only the
		// last six are typed.
		assertEquals("6CA682", ((TextView) dialog.findViewById(R.id.txtFirstHalf)).getText().toString());
		EditText half = (EditText) dialog.findViewById(R.id.edtSecondHalf);
		half.setText("12345");
		// A non-hex character is refused: the text stays 12345 and the invalid_value toast shows.
		half.append("g");
		assertEquals("12345", half.getText().toString());
		assertEquals(activity.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
		half.append("6");
		// Typing the full half does not connect; the state stays 1 until OK is pressed.
		assertEquals(1, BluetoothService.getState());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		watch.attach();
		assertEquals(ConnectedWatch.ADDRESS, BluetoothService.address);
		// OK both connects to the joined address and stores the typed half, 123456, under this
		// key.
		assertEquals("123456", new SettingsStore(activity).getStringOr("Pref_The_Second_Half_BT_Address", null));
	}

	@Test
	public void connectionTestAndHelpFollowTheLink() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		WatchdogFragmentActivity activity = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		menu(activity, 4).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // APPCMD 150 "1"
		shadowOf(Looper.getMainLooper()).idle();
		// The first 12298 frame carries the test text from offset 3; 28 is the length of the
		// expected string.
		assertEquals("http://www.watchdog.example/", new String(watch.frames(12298).get(0).data, 3, 28)); // the test SMS
		watch.send(0x3023, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 123, 6, 1 }); // sync info, MCU 123
		// The three bytes at offsets 16 to 18 are 123, 6, 1, and the help dialog shows the MCU
		// value 123 as 1.2.3.
		assertEquals("1.2.3", ((TextView) menu(activity, 5).findViewById(R.id.txtMCUVer)).getText().toString());

		// Once the link is gone, help shows (unknown) and the connection test answers with
		// remove_history_err1.
		watch.dropLink();
		assertEquals("(unknown)", ((TextView) menu(activity, 5).findViewById(R.id.txtMCUVer)).getText().toString());
		assertEquals(activity.getString(R.string.remove_history_err1), shadowOf(menu(activity, 4)).getMessage());
	}
}
