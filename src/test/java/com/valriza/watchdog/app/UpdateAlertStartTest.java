package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.UpdateAlert;
import com.valriza.watchdog.bt.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch's sync info starts the update notice (app or MCU) unless "don't show again" is ticked; OK stores the box. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAlertStartTest {

	@Test
	public void syncInfoWithAnotherVersionShowsTheNoticeUntilTicked() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		WatchdogService service = Robolectric.buildService(WatchdogService.class).create().get();
		SettingsStore prefs = new SettingsStore(service);
		prefs.putString("pref_app_version", "1.0.0"); // as the main screen stores it

		UpdateAlert alert = syncInfo(service, 100, 101); // watch: MCU 1.0.0 as expected, app 1.0.1
		assertEquals(alert.getString(R.string.app_upgrade), ((TextView) alert.findViewById(R.id.updateMsg)).getText().toString());
		alert.findViewById(R.id.chkNotView).performClick();
		alert.findViewById(R.id.btnOK).performClick();
		assertTrue(prefs.getBoolean("pref_check_not_view", false));
		assertTrue(alert.isFinishing());

		assertNull(syncInfo(service, 100, 101)); // ticked: no notice
		alert = syncInfo(service, 101, 100); // a new MCU clears the tick
		assertEquals(alert.getString(R.string.mcu_upgrade), ((TextView) alert.findViewById(R.id.updateMsg)).getText().toString());
		assertFalse(prefs.getBoolean("pref_check_not_view", true));
	}

	/** The watch's sync info (12323) with its MCU and app versions, as the link hands it to the service. */
	static UpdateAlert syncInfo(WatchdogService service, int mcu, int app) {
		BlockTrailerMessage info = new BlockTrailerMessage((short) 12323);
		info.second = (byte) mcu;
		info.third = (byte) app;
		int state = BluetoothService.state;
		BluetoothService.state = 3; // connected
		try {
			WatchdogService.dispatchSdcpMessage(service, Message.obtain(null, 12323, info));
		} finally {
			BluetoothService.state = state;
		}
		Intent started = shadowOf(service.getApplication()).getNextStartedActivity();
		return started == null ? null : Robolectric.buildActivity(UpdateAlert.class, started).setup().get();
	}
}
