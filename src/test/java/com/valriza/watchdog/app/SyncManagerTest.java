/*
 * Drives SyncManager through a connected watch. Sync info (12323) is answered with versions, or
 * with 12324 alone while a call rings. A history request (12325) streams 12327, the stored items
 * and 12328, and 12329 ends the sync, acknowledged by 12330. Remove-history (12321) is answered
 * with 12322, and the syncInfo file in the files directory carries history and templates over to a
 * new service instance. appCommand(150, ...) adds test records; the helpers build request payloads
 * and drop the tag-1 acknowledgements.
 */
package com.valriza.watchdog.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.WatchdogFragmentActivity;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.bt.StandInWatch.Frame;
import com.valriza.watchdog.call.ReceiverCall;
import com.valriza.watchdog.smsmms.ReceiverSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** History sync with the watch, remove history, and the syncInfo backup. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	/**
	 * A new watch link is made before each test; the restart test reconnects and replaces it.
	 */
	private StandInWatch watch;

	@Before
	public void connect() throws Exception {
		// stored by the launcher; the sync info carries it
		new SettingsStore(RuntimeEnvironment.getApplication()).putString("pref_app_version", "1.0.0");
		watch = ConnectedWatch.connect();
	}

	/** 12323 from the watch: 16 status bytes, MCU version 7, app version 3, needs time. */
	private List<Frame> syncInfo() throws Exception {
		// 19 bytes: 16 status bytes, then MCU version 7 at index 16, app version 3 at 17 and the
		// needs-time flag 1 at 18.
		byte[] info = new byte[19];
		info[16] = 7;
		info[17] = 3;
		info[18] = 1;
		watch.send(12323, info);
		return sent();
	}

	/** 12325: the history type and the watch's stamps of its slots. */
	private List<Frame> request(int type, int... stamps) throws Exception {
		// Byte 0 is the history type and bytes 1 to 48 hold one stamp per slot; slots left at 0
		// are ones the watch does not hold.
		byte[] request = new byte[49];
		request[0] = (byte) type;
		for (int i = 0; i < stamps.length; i++) {
			request[1 + i] = (byte) stamps[i];
		}
		watch.send(12325, request);
		// 3 s of watch time lets the streamed frames go out before they are collected.
		watch.idleFor(3000);
		return sent();
	}

	private List<Frame> sent() {
		List<Frame> frames = watch.frames();
		// Tag 1 frames are acknowledgements; dropping them keeps tags() to the content frames.
		frames.removeIf(f -> f.tag == 1); // acks
		return frames;
	}

	private static String tags(List<Frame> frames) {
		StringBuilder s = new StringBuilder();
		for (Frame f : frames) {
			s.append(f.tag).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void syncInfoAnswersVersionsOrAbortsWhileRinging() throws Exception {
		watch.frames();
		// The reply also stores the watch's MCU version 7 under pref_received_mcu_version.
		Frame reply = syncInfo().get(0);
		assertEquals(7, new SettingsStore(RuntimeEnvironment.getApplication()).getIntOr("pref_received_mcu_version", -1));
		assertEquals(9, reply.u8(12)); // 9 reply templates
		assertEquals(1, reply.u8(16)); // time follows
		assertEquals(150, reply.u8(17)); // MCU version 1.5.0 for this model
		assertEquals(100, reply.u8(18)); // app version 1.0.0
		watch.idleFor(3000);
		// 3 s after the reply, one 12296 frame follows, because the request set the needs-time
		// flag.
		assertEquals(1, watch.frames(12296).size());

		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
		String ringing = tags(syncInfo());
		// The call state is reset before the assert, so a failure does not leave later tests with
		// a ringing phone.
		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("12324", ringing);
	}

	@Test
	public void dataSyncStreamsTheStoredItemsOfEachType() throws Exception {
		ConnectedWatch.appCommand(150, "1"); // test SMS
		ConnectedWatch.appCommand(150, "255"); // canned test SMS
		ConnectedWatch.appCommand(150, "5"); // test alarm
		watch.frames();
		List<Frame> sms = request(2);
		// Two SMS records give two 12297/12298 pairs between 12327 and 12328.
		assertEquals("12327 12297 12298 12297 12298 12328", tags(sms));
		watch.send(12326, (byte) 2, (byte) 1);
		assertEquals("12327 12310 12328", tags(request(5)));
		watch.send(12326, (byte) 5, (byte) 1);
		// Type 0 returns one combined 12342 frame between the same start and end frames.
		assertEquals("12327 12342 12328", tags(request(0)));

		// the watch holds slot 0 already: its stamp is the sum of the date's two-digit fields
		String date = new String(sms.get(1).data, sms.get(1).data.length - 13, 12);
		int stamp = 0;
		for (int i = 0; i < 12; i += 2) {
			stamp += Integer.parseInt(date.substring(i, i + 2));
		}
		// Sending that stamp in slot 0 makes the phone skip the slot the watch already holds: one
		// pair fewer.
		assertEquals("12327 12297 12298 12328", tags(request(2, stamp)));
		watch.send(12329);
		// 12329 ends the sync, and the phone acknowledges it with 12330 byte 1.
		assertEquals(1, watch.frames(12330).get(0).u8(0));
	}

	@Test
	public void stalledSyncIsAbortedByTheMonitor() throws Exception {
		ConnectedWatch.appCommand(150, "1");
		request(2);
		// With 8 s of watch time and no 12329, the monitor aborts the sync, so the next sync info
		// gets the normal 12323 reply.
		watch.idleFor(8000); // the watch never finishes
		assertEquals("12323", tags(syncInfo()));
	}

	@Test
	public void removeHistoryFromTheWatchAndFromTheMenu() throws Exception {
		ConnectedWatch.appCommand(150, "1");
		ConnectedWatch.appCommand(150, "5");
		// Mask 0x04 removes SMS only: 12322 echoes 4, SMS now returns an empty stream, and the
		// alarm is still there.
		watch.send(12321, (byte) 0x04); // SMS only
		assertEquals(4, watch.frames(12322).get(0).u8(0));
		assertEquals("12327 12328", tags(request(2)));
		assertEquals("12327 12310 12328", tags(request(5)));
		WatchdogFragmentActivity activity = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		// During an unfinished sync, removal from the menu toasts err2 and sends 12322 with 0.
		removeHistory(activity, true); // while syncing
		assertEquals(activity.getString(R.string.remove_history_err2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, watch.frames(12322).get(0).u8(0));
		watch.send(12329);
		// Deleting with nothing checked toasts err3.
		removeHistory(activity, false);
		assertEquals(activity.getString(R.string.remove_history_err3), ShadowToast.getTextOfLatestToast());
		removeHistory(activity, true);
		// "All" sets bits 1 to 6 (mask 0x7e), and afterwards the alarm history is empty.
		assertEquals(0x7e, watch.frames(12322).get(0).u8(0) & 0x7e); // all six rings
		assertEquals("12327 12328", tags(request(5)));
		watch.send(12329);
		watch.dropLink();
		// After the link drops, removal toasts err1.
		removeHistory(activity, true);
		assertEquals(activity.getString(R.string.remove_history_err1), ShadowToast.getTextOfLatestToast());
	}

	/** Main menu, Remove history, "All" checked or nothing, Delete. */
	private void removeHistory(WatchdogFragmentActivity activity, boolean all) {
		// The Remove history entry is Menu.FIRST + 3, wrapped so the ActionBarSherlock handler
		// accepts it.
		activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(Menu.FIRST + 3)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.dialog_list);
		shadowOf(rows).populateItems();
		if (all) {
			// Row 0 is "All".
			shadowOf(rows).performItemClick(0);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the Delete click scheduled, such as the toast or the 12322 frame.
		watch.idle();
	}

	@Test
	public void historyAndTemplatesSurviveARestart() throws Exception {
		// The syncInfo file in the files directory holds the backup read in the checks below.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "syncInfo");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// SMS-DELIVER from 0101234567: "Hi"
		sms.putExtra("pdus", new Object[] { new byte[] { 0, 4, 10, (byte) 0x81, 0x10, 0x10, 0x32, 0x54, 0x76, 0, 0,
				0x62, 0x21, 0x61, 0x71, (byte) 0x85, 0x63, 0, 2, (byte) 0xc8, 0x34 } });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// The backup is written 5 s after a new record, so 6 s of watch time is enough; the file
		// then holds a line with number and text separated by "|".
		watch.idleFor(6000); // backup 5 s after a new record
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("0101234567|Hi|"));
		SyncManager.setSmsReplyText(0, "On my way");
		// Right after a reply template is set, a time request (12295) writes the backup at once.
		watch.send(12295); // time request
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("0|On my way|"));
		ConnectedWatch.appCommand(150, "5");
		// ACTION_SHUTDOWN also writes the backup, so the alarm record reaches the file without the
		// 5 s wait.
		ConnectedWatch.service.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		watch.idle();
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Alarm Test|"));
		watch.frames();
		List<Frame> all = request(0); // the combined history: the SMS, then the alarm
		assertEquals("12327 12342 12328", tags(all));
		watch.send(12329);

		// a new process: a new service instance restores the file
		ConnectedWatch.service.onDestroy();
		watch.dropLink();
		// Clearing recentData leaves only the restored history to keep the redelivered SMS from
		// being stored twice: nothing is sent, and type 2 still returns one pair.
		ReceiverSMS.recentData = new String[3];
		watch = ConnectedWatch.connect();
		RuntimeEnvironment.getApplication().sendBroadcast(sms); // delivered again
		assertEquals("", tags(sent()));
		assertEquals("12327 12297 12298 12328", tags(request(2)));
		assertEquals("12327 12310 12328", tags(request(5)));
		// Type 6 returns the reply templates; in its second frame the restored template sits from
		// byte 2.
		assertEquals("On my way", new String(request(6).get(1).data, 2, 9));
		watch.send(12329);
		List<Frame> restored = request(0);
		restored.removeIf(f -> f.tag != 12327 && f.tag != 12342);
		assertEquals("12327 12342", tags(restored));
		// The restored count-and-sp frame and type|slot list must match the ones sent before the
		// restart byte for byte.
		assertArrayEquals(all.get(0).data, restored.get(0).data); // count and sp
		assertArrayEquals(all.get(1).data, restored.get(1).data); // the type|slot list
		watch.send(12329);

		// a file from a backup that left out the unused pairs: the two in use, then count and sp
		ConnectedWatch.service.onDestroy();
		watch.dropLink();
		// Removing every "|-1|-1" pair imitates a backup that left out the unused pairs; the
		// restore must still rebuild identical frames.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace("|-1|-1", "").getBytes());
		watch = ConnectedWatch.connect();
		restored = request(0);
		restored.removeIf(f -> f.tag != 12327 && f.tag != 12342);
		assertArrayEquals(all.get(0).data, restored.get(0).data);
		assertArrayEquals(all.get(1).data, restored.get(1).data);
		watch.send(12329);
	}
}
