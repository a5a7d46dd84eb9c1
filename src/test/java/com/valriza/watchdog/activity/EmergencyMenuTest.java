/*
 * Walks main menu item 1, Start or Stop emergency, through its cases with a connected watch. The
 * fields share the app, the watch and the activity; pick clicks the item and confirms the dialog
 * it opens, and itemTitle rebuilds the options menu to read the item's label. The watch's 12374
 * value decides whether the item may start SOS. A start sends 12365 with 1 and an SMS to the
 * stored number, a connected stop sends 12365 with 0, and with the link dropped the stop waits on
 * a further dialog.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's Start/Stop emergency item and its dialogs, with the service and the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyMenuTest {

	Application app = RuntimeEnvironment.getApplication();
	StandInWatch watch;
	WatchdogFragmentActivity menu;

	/** Picks the item, answers OK to the dialog it opens and returns that dialog's message. */
	String pick() {
		shadowOf(menu).clickMenuItem(1);
		return ok();
	}

	String ok() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted before the message is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(dialog).getMessage().toString();
	}

	CharSequence itemTitle() {
		MenuBuilder m = new MenuBuilder(menu);
		// A fresh menu goes through both create and prepare, so the title reflects emergencyState
		// at this moment.
		menu.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		menu.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m.findItem(1).getTitle();
	}

	@Test
	public void menuStartsSosUnlessSwitchedOffAndStopsIt() throws Exception {
		// Gives the start path a stored number to send its SMS to.
		new SettingsStore(app).putString("pref_emergency_dial_one", "0101");
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both location providers off, the SOS text begins with emer_no_loc_info.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		watch = ConnectedWatch.connect();
		menu = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		watch.send(12374, (byte) 0); // the watch's SOS value: off
		assertEquals(app.getString(R.string.emergency_disable_msg), pick());
		assertEquals(false, WatchdogService.emergencyState);
		watch.send(12374, (byte) 1);
		// Frames from the SOS-value exchange are read here, before the start's 12365 frame is
		// looked up.
		watch.frames();
		assertEquals(app.getString(R.string.emergency_start_msg_50), pick());
		assertEquals(1, watch.frames(12365).get(0).u8(0));
		assertEquals(app.getString(R.string.emer_no_loc_info) + "\n" + app.getString(R.string.emer_str),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(app.getString(R.string.stop_emergency), itemTitle());
		assertEquals(app.getString(R.string.emergency_stop_msg), pick()); // connected: off at once
		assertEquals(0, watch.frames(12365).get(0).u8(0));
		assertEquals(app.getString(R.string.start_emergency), itemTitle());
		pick();
		watch.dropLink();
		// Without a link the stop does not finish at once: emergencyState stays true until the
		// following dialog is confirmed.
		pick();
		assertEquals(true, WatchdogService.emergencyState);
		assertEquals(app.getString(R.string.emergency_cancel_msg), ok());
		assertEquals(false, WatchdogService.emergencyState);
	}
}
