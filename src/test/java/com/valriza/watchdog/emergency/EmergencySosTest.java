package com.valriza.watchdog.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

/** SOS: location by SMS to the saved numbers, each told to the watch, then the call; tracking; stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsStatusShadow.class)
public class EmergencySosTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
	StandInWatch watch;

	SettingsStore prefs = new SettingsStore(app);

	@Before
	public void numbersAndProviders() {
		prefs.putString("pref_emergency_dial_one", "0101");
		prefs.putString("pref_emergency_dial_three", "0103");
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	void connect() throws Exception {
		watch = ConnectedWatch.connect();
		watch.frames();
	}

	/** Sends the SMS the phone is at now, its sent-status coming back as given; returns its number and text. */
	String sent(int result) throws Exception {
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		p.getSentIntent().send(result);
		watch.idleFor(3000);
		return p.getDestinationAddress() + ":" + p.getText();
	}

	static Location fix(String provider) {
		Location l = new Location(provider);
		l.setLatitude(37.5);
		l.setLongitude(127.25);
		return l;
	}

	@Test
	public void sosFromWatchTextsEachNumberWithTheFixThenCalls() throws Exception {
		connect();
		watch.send(12364, (byte) 1);
		assertEquals(1, watch.frames(12365).get(0).u8(0));
		location.simulateLocation(fix(LocationManager.GPS_PROVIDER));
		watch.idle();
		String text = "http://maps.google.com/maps?q=37.5+127.25 (GPS)\n" + app.getString(R.string.emer_str);
		assertEquals("0101:" + text, sent(Activity.RESULT_OK));
		assertEquals(1, watch.frames(12349).size());
		assertEquals("0103:" + text, sent(Activity.RESULT_OK));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0101", call.getAction() + " " + call.getData());
		Notification n = shadowOf(ConnectedWatch.service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.app_indi_connect_sos), shadowOf(n).getContentText());
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void gpsFixThatNeverComesFallsBackToNetworkAndAFailedTextIsSentAgain() throws Exception {
		connect();
		watch.send(12364, (byte) 1);
		// the GPS timeout runs on the app's java.util.Timer after 12 s of real time
		for (int i = 0; i < 200 && location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
			Thread.sleep(100);
		}
		watch.idle();
		location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		watch.idle();
		String text = "http://maps.google.com/maps?q=37.5+127.25 (Network)\n" + app.getString(R.string.emer_str);
		assertEquals("0101:" + text, sent(SmsManager.RESULT_ERROR_NO_SERVICE));
		assertEquals("0101:" + text, sent(Activity.RESULT_OK));
	}

	@Test
	public void afterARestartInSosTrackingSendsEveryTwoNMinutesWithoutACall() throws Exception {
		prefs.putBoolean("pref_emergency_state", true); // as the process before left it
		prefs.putInt("pref_emergency_tracking_time", 2);
		connect();
		watch.idleFor(5000);
		assertEquals(1, watch.frames(12365).get(0).u8(0));
		for (int round = 0; round < 2; round++) {
			watch.idleFor(4 * 60000 - 3000);
			assertEquals(0, location.getLocationUpdateListeners().size());
			watch.idleFor(3000);
			location.simulateLocation(fix(LocationManager.GPS_PROVIDER));
			watch.idle();
			assertEquals("0101", sent(Activity.RESULT_OK).substring(0, 4));
			assertEquals("0103", sent(Activity.RESULT_OK).substring(0, 4));
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void watchStopsSosAndReconcilesItsStatus() throws Exception {
		connect();
		watch.send(12364, (byte) 1);
		watch.send(12369, (byte) 1);
		assertEquals(0, watch.frames(12370).get(0).u8(0));
		watch.send(12364, (byte) 0);
		assertEquals(0, watch.frames(12365).get(0).u8(0));
		assertEquals(0, location.getLocationUpdateListeners().size());
		assertEquals(false, prefs.getBoolean("pref_emergency_state", true));
		Notification n = shadowOf(ConnectedWatch.service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.app_indi_connect), shadowOf(n).getContentText());
		watch.send(12364, (byte) 1);
		watch.frames();
		watch.send(12369, (byte) 0);
		assertEquals(1, watch.frames(12370).get(0).u8(0));
		assertEquals(false, WatchdogService.emergencyState);
		assertEquals(0, location.getLocationUpdateListeners().size());
	}
}
