package com.valriza.watchdog.call;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.PhoneLookup;
import android.view.KeyEvent;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Calls reach the watch; the watch rejects, mutes, answers, dials and redials. */
@RunWith(StandInTelephony.Runner.class)
@Config(shadows = StandInTelephony.Shadow.class)
public class CallTest {

	private static final String NUMBER = "01098765432";

	/**
	 * Joins every frame with this tag into one string, each followed by a bar, so several frames
	 * can be matched at once; an empty string means none was sent.
	 */
	private static String tagged(StandInWatch watch, int tag) {
		String text = "";
		for (StandInWatch.Frame f : watch.frames(tag)) {
			text += new String(f.data, StandardCharsets.ISO_8859_1) + "|";
		}
		return text;
	}

	@Test
	public void incomingCallIsResentUntilAckedThenAnsweredAndEnded() throws Exception {
		RoboCursor contact = new RoboCursor();
		contact.setColumnNames(Arrays.asList(PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE));
		contact.setResults(new Object[][] {{"Mom", 2}});
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, NUMBER), contact);
		StandInWatch watch = ConnectedWatch.connect();
		watch.frames();
		// The ring frame as a pattern: a zero, then 11 (the number's length), the number, then 3
		// and the name found through the PhoneLookup cursor, then 12 and twelve digits, then a
		// final zero. The bar is escaped because it is the regex alternation sign.
		String call = "\0\013" + NUMBER + "\003Mom\014\\d{12}\0\\|";
		StandInTelephony.setCallState(CALL_STATE_RINGING, NUMBER);
		watch.idleFor(2000);
		// Two copies after two seconds: the ring frame is sent again while no ack has come.
		assertTrue(tagged(watch, 12302).matches(call + call));
		watch.send(12339);
		watch.idleFor(4000);
		assertEquals("", tagged(watch, 12302));

		StandInTelephony.setCallState(CALL_STATE_OFFHOOK, null);
		assertEquals("\0|", tagged(watch, 12304));
		StandInTelephony.setCallState(CALL_STATE_IDLE, null);
		assertTrue(tagged(watch, 12305).matches(call)); // mode 0: answered
		// the watch syncs its call history (type 1, no slot stamps yet): the call is in it
		byte[] sync = new byte[49];
		sync[0] = 1;
		watch.send(12325, sync);
		watch.idleFor(4000);
		assertTrue(tagged(watch, 12305).contains(NUMBER + "\003Mom"));
		watch.send(12329);
		// a call missed before the watch acks it is not announced again
		StandInTelephony.setCallState(CALL_STATE_RINGING, NUMBER);
		StandInTelephony.setCallState(CALL_STATE_IDLE, null);
		watch.frames();
		watch.idleFor(4000);
		assertEquals("", tagged(watch, 12302));
	}

	@Test
	public void watchMutesOnlyAfterItsAckAndRejects() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		StandInTelephony.setCallState(CALL_STATE_RINGING, NUMBER);
		watch.send(12308);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		watch.send(12339);
		watch.send(12308);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		watch.frames();

		watch.send(12306);
		// the call-end notice (mode 2), then the call, ended through ITelephony, as missed (mode 1)
		assertTrue(tagged(watch, 12305).matches("\002\0\0\0\0\\|\001\013" + NUMBER + "\0\014\\d{12}\0\\|"));
		assertEquals(CALL_STATE_IDLE, ReceiverCall.mTelephonyManager.getCallState());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void watchAnswersOnTheOldSdkPathsDialsAndRedials() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		StandInTelephony.setCallState(CALL_STATE_RINGING, NUMBER);
		// SDK_INT is set through reflection to reach the older answer paths; at 19, answering
		// yields a headset-hook key down and key up as media-button broadcasts, read back here as
		// keycode/action pairs.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		watch.send(12345);
		String keys = "";
		for (Intent i : app.getBroadcastIntents()) {
			KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			keys += i.getAction().equals(Intent.ACTION_MEDIA_BUTTON) ? key.getKeyCode() + "/" + key.getAction() + " " : "";
		}
		assertEquals("79/0 79/1 ", keys); // headset hook down, up
		ShadowBuild.setModel("LG-SU760");
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		watch.send(12345);
		// SDK_INT is set back to 35 right after the send, so the code after it runs with a current
		// level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		assertEquals(CALL_STATE_OFFHOOK, ReceiverCall.mTelephonyManager.getCallState());
		assertEquals("\0|", tagged(watch, 12304));
		StandInTelephony.setCallState(CALL_STATE_IDLE, null);

		// The payload is a zero, a length byte of 10 and the ten-digit number, which the request
		// turns into an ACTION_CALL to that number.
		watch.send(12346, "\0\0120311112222".getBytes(StandardCharsets.ISO_8859_1));
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0311112222", dial.getAction() + " " + dial.getData());
		// Redial carries no payload and dials the number rung earlier in this test.
		watch.send(12347);
		assertEquals("tel:" + NUMBER, app.getNextStartedActivity().getDataString());
	}
}
