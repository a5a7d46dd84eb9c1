package com.valriza.watchdog.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import twitter4j.StandInTwitter;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/** The service polls the home timeline; new tweets go into the SNS history the watch syncs, once each. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTimelineTest {

	@Test
	public void newTweetsGoIntoTheSnsHistoryOnce() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		long last = TwitterManager.getLastTweetId();
		StandInTwitter.addAccount("ann", "secret");
		// the service uses the token that the screen's login got
		Twitter client = new TwitterFactory().getInstance();
		client.setOAuthConsumer("k", "s");
		AccessToken token = client.getOAuthAccessToken("ann", "secret");
		StandInTwitter.addTweet(last + 1, "Ann", "first tweet", new Date(1714557601000L));
		StandInTwitter.addTweet(last + 2, "Bob", "second tweet", new Date(1714557602000L));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_twitter_en", true).putString("pref_twitter_id", "ann")
				.putString("pref_twitter_token", token.getToken()).putString("pref_twitter_secret", token.getTokenSecret())
				.putInt("pref_twitter_ref_min", 0).commit();
		ConnectedWatch.appCommand(65, "pref_twitter_en");
		watch.frames();

		// first poll after 30 s: both tweets, oldest first, then sync info (Seoul time, type 0)
		watch.idleFor(30000);
		byte[] info = syncInfo(watch);
		assertEquals(Arrays.asList("Ann 240501190001 0: first tweet", "Bob 240501190002 0: second tweet"),
				ConnectedWatch.syncSns(watch));

		// next poll 15 min later: none new, the same sync info
		watch.idleFor(15 * 60000);
		assertArrayEquals(info, syncInfo(watch));

		// a restart brings the last id back from syncInfo
		TwitterManager.setLastTweetId(1);
		Robolectric.buildService(WatchdogService.class).create();
		assertEquals(last + 2, TwitterManager.getLastTweetId());
	}

	/** The sync info (12323) that ends a poll, once its worker thread is done. */
	private static byte[] syncInfo(StandInWatch watch) throws Exception {
		for (int i = 0; i < 3000; i++) {
			List<StandInWatch.Frame> found = watch.frames(12323);
			if (!found.isEmpty()) return found.get(0).data;
			Thread.sleep(10);
		}
		throw new AssertionError("no sync info");
	}
}
