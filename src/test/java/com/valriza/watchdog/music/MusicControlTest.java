/*
 * The watch's 12319 commands, each an option byte and a value byte, make the app play, pause, skip
 * and change the volume over the Watchdog_Music tracks put into the media table. The app answers
 * with frames that said() reads back as text. connect() seeds the tracks, clears the static player
 * and its index, and drains the connection frames, so each test starts with nothing queued and the
 * first track selected. The menu tests drive the main activity's dialogs and the headset and media
 * broadcasts through the same frame log.
 */
package com.valriza.watchdog.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.TableProvider;
import com.valriza.watchdog.activity.WatchdogFragmentActivity;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.call.ReceiverCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
/** The watch drives the phone's player over the tracks of the Watchdog_Music folder. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

	/**
	 * The MediaPlayer the app created most recently, caught by the shadow's create listener so
	 * tests can ask whether it is playing.
	 */
	private MediaPlayer player;
	private String dir;
	private StandInWatch watch;

	@Before
	public void connect() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source reports a 60000 ms duration and no preparation delay, so a track can start
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		// Gives the media authority a table with these columns, which track() then fills.
		TableProvider.register("media", "_data", "title", "artist", "album");
		dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// b.mp3 goes in before a.mp3, yet the first track played is Alpha, so the expected order
		// does not follow insertion; c.mp3 has the earliest title but lies outside the music
		// folders and never shows up.
		track("/Watchdog_Music/b.mp3", "Beta", "Bob");
		track("/Watchdog_Music/a.mp3", "Alpha", "Ann");
		track("/Other/c.mp3", "Aardvark", "Zed"); // outside the music folders
		// the player and its index are static: start as a fresh process would
		Field field = WatchdogService.class.getDeclaredField("mMusicControl");
		field.setAccessible(true);
		field.set(null, null);
		MusicControl.setCurrentIndex(0);
		watch = ConnectedWatch.connect();
		// Drains the connection's frames so that said() sees only replies to the test's own
		// commands.
		watch.frames();
	}

	@After
	public void hangUp() {
		// ReceiverCall's telephony manager is static and noMediaOrACallKeepsThePlayerStill leaves
		// it off-hook; this puts it back to idle.
		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	private void track(String path, String title, String artist) {
		ContentValues row = new ContentValues();
		row.put("_data", dir + path);
		row.put("title", title);
		row.put("artist", artist);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** What the phone told the watch: tag and bytes, track info as title/artist. */
	private String said() {
		StringBuilder s = new StringBuilder();
		for (StandInWatch.Frame f : watch.frames()) {
			// In a 12318 frame, byte 1 is the title length n, the title starts at byte 2, byte 2+n
			// holds the artist length and the artist starts at 3+n; for Alpha/Ann, n = 5, the
			// title is bytes 2 to 6, byte 7 is 3 and "Ann" is bytes 8 to 10.
			if (f.tag == 12318) {
				s.append(" 12318 ").append(new String(f.data, 2, f.u8(1))).append('/')
						.append(new String(f.data, 3 + f.u8(1), f.u8(2 + f.u8(1))));
			} else if (f.tag != 1) {
				s.append(' ').append(f.tag);
				for (byte b : f.data) {
					s.append(' ').append(b);
				}
			}
		}
		return s.toString().trim();
	}

	private void music(int option, int value) throws Exception {
		watch.send(12319, (byte) option, (byte) value);
	}

	@Test
	public void watchPlaysSkipsAndSetsTheVolume() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Option 1 with the player stopped starts the current track, index 0, and the app answers
		// "12320 0 1" plus the Alpha/Ann track info.
		music(1, 0);
		assertEquals("12320 0 1 12318 Alpha/Ann", said());
		assertTrue(player.isPlaying());
		// Option 0 from index 0 wraps to the last of the two folder tracks, Beta; option 2 then
		// wraps forward to Alpha again, and each skip reports the track twice.
		music(0, 0);
		assertEquals("12318 Beta/Bob 12318 Beta/Bob", said());
		music(2, 0);
		assertEquals("12318 Alpha/Ann 12318 Alpha/Ann", said());
		assertTrue(player.isPlaying());
		// After option 5 with value 7 and one option 3, the music stream volume is 8; option 4
		// brings it back to 7.
		music(5, 7);
		assertEquals("12320 0 1", said());
		music(3, 0);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		music(4, 0);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Option 1 while playing pauses, and the reply becomes "12320 0 0".
		music(1, 0);
		assertEquals("12320 0 0", said());
		assertFalse(player.isPlaying());
	}

	@Test
	public void statusTellsStateAndTrack() throws Exception {
		// Play and then next leave Beta playing; said() discards those replies so that the 12341
		// answer to the 12340 request stands alone.
		music(1, 0);
		music(2, 0);
		said();
		watch.send(12340);
		assertEquals("12341 1 1 12318 Beta/Bob", said());
	}

	/** Picks the main menu item and presses OK in its dialog; returns the dialog's text. */
	private String menu(WatchdogFragmentActivity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the OK button run before the message is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void menuStopsAndRescansAndUnpluggingPauses() throws Exception {
		WatchdogFragmentActivity screen = Robolectric.buildActivity(WatchdogFragmentActivity.class).setup().get();
		music(1, 0);
		said();
		// A rescan while a track plays gives the "unable" message; after Stop music the same menu
		// item rescans and picks up g.mp3.
		assertEquals(screen.getString(R.string.dialog_scan_music_unable), menu(screen, Menu.FIRST + 2));
		menu(screen, Menu.FIRST + 1); // Stop music
		assertEquals("12320 0 0", said());
		assertFalse(player.isPlaying());
		track("/Watchdog_Music/g.mp3", "Gamma", "Gus");
		assertEquals(screen.getString(R.string.dialog_scan_music_msg), menu(screen, Menu.FIRST + 2));
		// With Gamma added the folder holds three tracks, so previous from index 0 lands on Gamma.
		music(0, 0); // previous from the first track: the new last one
		assertEquals("12348 1 12318 Gamma/Gus 12318 Gamma/Gus 12318 Gamma/Gus", said());
		music(1, 0);
		said();
		// A headset plugged in and then pulled out pauses the playing track.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertEquals("12320 0 0", said());
		assertFalse(player.isPlaying());
	}

	@Test
	public void noMediaOrACallKeepsThePlayerStill() throws Exception {
		// While off-hook, option 1 answers "12320 1 0" with the track info, and the player does
		// not start.
		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		music(1, 0);
		assertEquals("12320 1 0 12318 Alpha/Ann", said());
		// Once storage is reported unmounted, option 1 and the 12340 request get only "12348 0"
		// frames in reply.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + dir)));
		music(1, 0);
		watch.send(12340);
		assertEquals("12348 0 12348 0 12348 0", said());
	}
}
