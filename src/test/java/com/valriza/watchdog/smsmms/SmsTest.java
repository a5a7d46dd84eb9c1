/*
 * The tests build SMS, data SMS and MMS notification broadcasts, send them to the app and read the
 * 12297 and 12298 frames the watch receives. They also check that the watch's 12333 replies go out
 * as SMS through SmsManager, with the result coming back to the watch as 12334. watchGets()
 * decodes frame data as ISO-8859-1, so each byte is one char and the expected strings spell the
 * bytes as octal escapes. The switch test turns the call, SMS and alarm prefs off and then on
 * through appCommand(65, key) before each round of broadcasts.
 */
package com.valriza.watchdog.smsmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** SMS and MMS reach the watch, the watch replies by SMS; the alert switches and the test SMS. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/** An SMS-DELIVER PDU: from number, UCS-2 text led by udh, stamped 26-12-16 12:34:50 +09:00. */
	static byte[] pdu(String number, String text, int... udh) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// A zero SMSC length means the first octet follows at once; there, 0x40 added to 0x04
		// flags a user data header.
		b.write(0);
		b.write(udh.length > 0 ? 0x44 : 0x04);
		// The address length counts digits, not bytes.
		b.write(number.length());
		b.write(0x81);
		for (int i = 0; i < number.length(); i += 2) {
			// Digits go in swapped pairs as semi-octets, padded with 0xF when the count is odd:
			// "0101234567" gives 0x10, 0x10, 0x32, 0x54, 0x76.
			b.write((i + 1 < number.length() ? number.charAt(i + 1) - '0' : 0xf) << 4 | (number.charAt(i) - '0'));
		}
		// Protocol id 0 and data coding 8 (UCS-2) come first and the user data length comes last;
		// under UCS-2 that length counts bytes, header included.
		b.write(new byte[] {0, 8, 0x62, 0x21, 0x61, 0x21, 0x43, 0x05, 0x63, (byte) (udh.length + ud.length)}, 0, 10);
		for (int u : udh) {
			b.write(u);
		}
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	static Intent sms(Object... pdus) {
		// The pdus go as an Object array of byte arrays, tagged with the 3gpp format.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp").putExtra("pdus", pdus);
	}

	static Intent lgMms() {
		// A data SMS to port 16001 carrying the text "M"; the watch receives it as an "MMS"
		// notice.
		return new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16001"))
				.putExtra("pdus", new Object[] {pdu("0107778888", "M")});
	}

	/** Broadcasts the intents; returns what the watch got since: tag and data of the frames with these tags. */
	static String watchGets(StandInWatch watch, int[] tags, Intent... intents) {
		for (Intent intent : intents) {
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
		String got = "";
		// Frames are read in arrival order, and each frame whose tag is listed adds "tag:data|".
		for (StandInWatch.Frame f : watch.frames()) {
			for (int tag : tags) {
				got += f.tag == tag ? tag + ":" + new String(f.data, StandardCharsets.ISO_8859_1) + "|" : "";
			}
		}
		return got;
	}

	static final int[] SMS = {12297, 12298};

	@Test
	public void twoPartSmsReachesWatchOnceAndTheWatchRepliesToIt() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.frames();
		// Both parts carry udh 5, 0, 3, 7, 2, n: a 5-byte header with concatenation reference 7, 2
		// parts, part n. The app joins them into one 21-character text.
		Intent sms = sms(pdu("0101234567", "Dinner at 7?", 5, 0, 3, 7, 2, 1), pdu("0101234567", " Ann too.", 5, 0, 3, 7, 2, 2));
		// Among the length bytes, \n covers the 10-digit number, \014 the 12-digit time and \025
		// the 21 characters of the joined text.
		assertEquals("12297:\n0101234567\0\001\014261216123450\020|12298:\0\0\025Dinner at 7? Ann too.\020|",
				watchGets(watch, SMS, sms));
		// Broadcasting the same two parts again sends the watch nothing.
		assertEquals("", watchGets(watch, SMS, sms));

		// reply to the SMS the watch shows (slot 16, the newest); the result: 1 sent, 0 failed
		watch.send(12333, "\020\016I'm on my way.".getBytes(StandardCharsets.ISO_8859_1));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0101234567 I'm on my way.", sent.getDestinationAddress() + " " + sent.getText());
		// Firing the sent intent with RESULT_OK makes the app answer 12334 with 1; an error result
		// gives 0.
		sent.getSentIntent().send(Activity.RESULT_OK);
		assertEquals(1, watch.frames(12334).get(0).u8(0));
		watch.send(12333, "\020\002OK".getBytes(StandardCharsets.ISO_8859_1));
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(0, watch.frames(12334).get(0).u8(0));
		// A 127-byte text after the slot and length bytes is still sent whole.
		String text = new String(new char[127]).replace('\0', 'x'); // 129 data bytes
		watch.send(12333, ("\020\177" + text).getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(text, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void mmsAndLgDataSmsReachWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.frames();
		// m-notification.ind: message type, From (address present, then "/TYPE=PLMN"), Subject
		byte[] notice = "\214\202\211\027\20001055556666/TYPE=PLMN\0\226Photo\0".getBytes(StandardCharsets.ISO_8859_1);
		String mms = watchGets(watch, SMS, new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
				.setType("application/vnd.wap.mms-message").putExtra("data", notice));
		// The frame carries the bare 11-digit number, a 12-digit time taken from the clock because
		// a notice has no timestamp, and the subject.
		assertTrue(mms, mms.matches("12297:\01301055556666\0\001\014\\d{12}\020\\|12298:\0\0\005Photo\020\\|"));
		String lg = watchGets(watch, SMS, lgMms());
		// The data SMS shows up as a 10-digit sender and the text "MMS".
		assertTrue(lg, lg.matches("12297:\0120107778888\0\001\014\\d{12}\020\\|12298:\0\0\003MMS\020\\|"));
	}

	@Test
	public void switchedOffAlertsNoLongerReachWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0109990000");
		Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
		// Each round sets all three switches and tells the app through appCommand(65, key) before
		// draining the frames.
		for (boolean on : new boolean[] {false, true}) {
			for (String kind : new String[] {"pref_call_en", "pref_sms_en", "pref_alarm_en"}) {
				prefs.putBoolean(kind, on);
				ConnectedWatch.appCommand(65, kind);
			}
			watch.frames();
			String got = watchGets(watch, new int[] {12297, 12302, 12310}, ring, sms(pdu("0101112222", "Hi " + on)),
					lgMms(), new Intent("com.android.deskclock.ALARM_ALERT"), idle);
			// Data is stripped so that only tags remain: with the switches on, two 12297 frames
			// for the SMS and the data SMS, then 12310 and 12302; with them off, nothing.
			assertEquals(on ? "12297 12297 12310 12302 " : "", got.replaceAll(":[^|]*\\|", " "));
		}
	}

	@Test
	public void testSmsFromHelpDialogReachesWatch() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.frames();
		// Command 151 makes the app send the watch a test SMS from 0311234567 carrying the given
		// text, length 9.
		ConnectedWatch.appCommand(151, "Test text");
		assertTrue(watchGets(watch, SMS).matches("12297:\n0311234567\0\001\014\\d{12}\020\\|12298:\0\0\011Test text\020\\|"));
	}
}
