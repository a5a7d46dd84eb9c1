/*
 * Exercises SOS handling in the service against Robolectric's location and SMS shadows. The fields
 * give each test the app, both shadows and the settings store, and the @Before step saves two
 * emergency numbers and enables both providers. Each test starts SOS from the watch (12364 with 1)
 * or from a stored state. It then feeds a location through fix and drives each SMS through sent,
 * which completes the SMS's sent intent and lets the service run, so that a resend or the next
 * number follows.
 */
package com.valriza.watchdog.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

/** SOS from the watch: the location by SMS to the saved numbers, each told to the watch, the call; tracking; stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsStatusShadow.class)
public class EmergencySosTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
	SettingsStore prefs = new SettingsStore(app);
	StandInWatch watch;

	@Before
	public void numbersAndProviders() {
		prefs.putString("pref_emergency_dial_one", "0101");
		prefs.putString("pref_emergency_dial_three", "0103");
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** The provider finds the phone; returns the text the SMS carries with such a fix. */
	String fix(String provider) {
		// A location of 37.5, 127.25 pushed through the shadow reaches the registered listeners,
		// and idle runs the queued work so the SMS is out before the caller inspects it.
		Location l = new Location(provider);
		l.setLatitude(37.5);
		l.setLongitude(127.25);
		location.simulateLocation(l);
		watch.idle();
		// The expected text is a maps query with latitude and longitude joined by a plus, the
		// provider label GPS or Network, then the emergency string on a new line.
		return "http://maps.google.com/maps?q=37.5+127.25 (" + (provider.equals("gps") ? "GPS" : "Network") + ")\n"
				+ app.getString(R.string.emer_str);
	}

	/** The SMS last sent gets this sent status; returns its number and text. */
	String sent(int result) throws Exception {
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		// Clearing the params first lets a resend or the next number appear as new params, and a
		// null afterwards shows that nothing more was sent.
		sms.clearLastSentTextMessageParams();
		p.getSentIntent().send(result);
		// Three seconds of idle lets the follow-up queued after the sent status run.
		watch.idleFor(3000);
		return p.getDestinationAddress() + ":" + p.getText();
	}

	@Test
	public void sosFromWatchTextsEachNumberThenCalls() throws Exception {
		watch = ConnectedWatch.connect();
		watch.frames();
		watch.send(12364, (byte) 1);
		assertEquals(1, watch.frames(12365).get(0).u8(0));
		// no GPS fix: the GPS timeout runs on the app's java.util.Timer after 12 s of real time
		for (int i = 0; i < 200 && location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
			Thread.sleep(100);
		}
		watch.idle();
		String text = fix(LocationManager.NETWORK_PROVIDER);
		// A no-service result makes the same number get the SMS again; only after OK does the
		// watch get a 12349 frame. The second saved number is unset, so 0103 comes next.
		assertEquals("0101:" + text, sent(SmsManager.RESULT_ERROR_NO_SERVICE));
		assertEquals("0101:" + text, sent(Activity.RESULT_OK)); // sent again
		assertEquals(1, watch.frames(12349).size());
		assertEquals("0103:" + text, sent(Activity.RESULT_OK));
		assertNull(sms.getLastSentTextMessageParams());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0101", call.getAction() + " " + call.getData());
		assertEquals(app.getString(R.string.app_indi_connect_sos),
				shadowOf(shadowOf(ConnectedWatch.service).getLastForegroundNotification()).getContentText());
	}

	@Test
	public void afterARestartInSosTrackingSendsEveryTwoNMinutesWithoutACall() throws Exception {
		prefs.putBoolean("pref_emergency_state", true); // as the process before left it
		prefs.putInt("pref_emergency_tracking_time", 2);
		watch = ConnectedWatch.connect();
		watch.idleFor(5000);
		assertEquals(1, watch.frames(12365).get(0).u8(0));
		for (int round = 0; round < 2; round++) {
			// With a tracking time of 2, a round starts four minutes after the previous one: no
			// listener is registered three seconds before that, and the location is taken three
			// seconds later.
			watch.idleFor(4 * 60000 - 3000);
			assertEquals(0, location.getLocationUpdateListeners().size());
			watch.idleFor(3000);
			String text = fix(LocationManager.GPS_PROVIDER);
			assertEquals("0101:" + text, sent(Activity.RESULT_OK));
			assertEquals("0103:" + text, sent(Activity.RESULT_OK));
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void watchStopsSosAndReconcilesItsStatus() throws Exception {
		watch = ConnectedWatch.connect();
		watch.send(12364, (byte) 1);
		watch.send(12369, (byte) 1); // same as the phone
		assertEquals(0, watch.frames(12370).get(0).u8(0));
		watch.send(12364, (byte) 0);
		assertEquals(0, watch.frames(12365).get(0).u8(0));
		assertEquals(0, location.getLocationUpdateListeners().size());
		assertEquals(false, prefs.getBoolean("pref_emergency_state", true));
		assertEquals(app.getString(R.string.app_indi_connect),
				shadowOf(shadowOf(ConnectedWatch.service).getLastForegroundNotification()).getContentText());
		watch.send(12364, (byte) 1);
		watch.send(12369, (byte) 0); // differs
		// After a status that differs from the phone's, the answer is 1, and the phone's static
		// emergency state reads false with no location listener left.
		assertEquals(1, watch.frames(12370).get(0).u8(0));
		assertEquals(false, WatchdogService.emergencyState);
		assertEquals(0, location.getLocationUpdateListeners().size());
	}
}
