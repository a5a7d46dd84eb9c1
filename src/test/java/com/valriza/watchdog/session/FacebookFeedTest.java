package com.valriza.watchdog.session;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

/** The service reads the feed on its interval; new posts go into the SNS history the watch syncs. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFeedTest {

	@Test
	public void newPostsGoIntoTheSnsHistory() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		FacebookClient.getInstance(RuntimeEnvironment.getApplication()).logOn(Robolectric.setupActivity(Activity.class));
		com.facebook.android.AsyncFacebookRunner.addPost("Bob", "second post", "2024-05-01T10:00:02+0000");
		com.facebook.android.AsyncFacebookRunner.addPost("Ann", "first post", "2024-05-01T10:00:01+0000");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_facebook_en", true).putInt("pref_facebook_ref_min", 0).commit();
		ConnectedWatch.appCommand(65, "pref_facebook_en");
		watch.frames();

		// read after 60 s: sync info, then the watch syncs both posts, oldest first, type 1, in the phone's zone
		watch.idleFor(61000);
		assertEquals(1, watch.frames(12323).size());
		assertEquals(Arrays.asList("Ann 240501190001 1: first post", "Bob 240501190002 1: second post"),
				ConnectedWatch.syncSns(watch));

		// a phone in UTC reads the feed's +0000 times too: only the new post joins, in UTC
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			com.facebook.android.AsyncFacebookRunner.addPost("Cy", "third post", "2024-05-01T10:00:03+0000");
			ConnectedWatch.appCommand(65, "pref_facebook_en");
			watch.idleFor(61000);
			assertEquals(Arrays.asList("Ann 240501190001 1: first post", "Bob 240501190002 1: second post",
					"Cy 240501100003 1: third post"), ConnectedWatch.syncSns(watch));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
