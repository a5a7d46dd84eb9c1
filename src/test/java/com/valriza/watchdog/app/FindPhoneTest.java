/*
 * Covers the find-phone flow. Frame 12331 with first byte 0 opens SearchActivity and plays a
 * looping sound on the alarm stream at maximum volume; byte 1 stops it, restores the volume and
 * finishes the screen. A ringing call also ends the search, and a request made during an off-hook
 * call is answered with 12332 and opens nothing. connect() prepares the MediaPlayer shadows,
 * volume and watch before each test, and hangUp() returns the call state to idle afterwards.
 */
package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.SearchActivity;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.call.ReceiverCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The watch makes the lost phone ring and show its search screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

	/**
	 * The player the code under test creates, captured by the create listener.
	 */
	private MediaPlayer ring;
	private AudioManager audio;
	private StandInWatch watch;

	@Before
	public void connect() throws Exception {
		// Gives every media source a 60 s duration and no preparation delay, so the ring can start
		// playing under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> ring = created);
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is the level that must come back once the search stops.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		watch = ConnectedWatch.connect();
		// Drains the frames from connecting, so later frame reads see only the search traffic.
		watch.frames();
	}

	@After
	public void hangUp() {
		// Sets the state ReceiverCall's TelephonyManager reports, and broadcasts the matching idle
		// change.
		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
	}

	private void phone(String state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		// Runs the work the phone-state broadcast scheduled before the caller checks results.
		watch.idle();
	}

	/** Starts the search from the watch; returns the search screen the phone opened. */
	private SearchActivity search() throws Exception {
		watch.send(12331, (byte) 0, (byte) 0);
		// The search screen is started from the application context, so it is read from the
		// application's started activities.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
	}

	@Test
	public void watchRingsThePhoneAndStopsIt() throws Exception {
		SearchActivity screen = search();
		assertTrue(ring.isPlaying() && ring.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(ring).getTheAudioStreamType());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// FLAG_SHOW_WHEN_LOCKED lets the search screen appear over the lock screen.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue(((AnimationDrawable) screen.findViewById(R.id.imgvSearch).getBackground()).isRunning());
		// First byte 1 ends the search: the sound stops, volume goes back to 3 and the screen
		// finishes.
		watch.send(12331, (byte) 1, (byte) 0);
		assertFalse(ring.isPlaying());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callsStopTheSearch() throws Exception {
		SearchActivity screen = search();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(screen.isFinishing());
		assertFalse(ring.isPlaying());
		// During an off-hook call a new search request is answered with 12332 byte 1, and no
		// screen opens.
		shadowOf(ReceiverCall.mTelephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		watch.frames();
		watch.send(12331, (byte) 0, (byte) 0);
		assertEquals(1, watch.frames(12332).get(0).u8(0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
