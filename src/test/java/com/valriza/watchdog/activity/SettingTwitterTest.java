/*
 * Signs in through SettingTwitter's login dialog against StandInTwitter, where account bob/pw1 is
 * registered before the screen is built. An empty password is ignored and a wrong one toasts
 * failure and stores nothing. The right one toasts success, stores the id but an empty password,
 * closes the dialog, and leads to one watch poll 30 s later. login() waits on the toast count
 * because the account check finishes off the main thread.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.twitter.TwitterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import twitter4j.StandInTwitter;

/** Twitter on: the login dialog checks the account; a good login saves its token, not the password; the service polls with it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTwitterTest {

	@Test
	public void loginSavesTheAccountAndStartsPolling() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		StandInTwitter.addAccount("bob", "pw1");
		SettingTwitter screen = Robolectric.buildActivity(SettingTwitter.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		// Row 0 is the on switch; the looper idle lets the login dialog appear before it is
		// fetched.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		Dialog auth = ShadowDialog.getLatestDialog();
		EditText id = (EditText) auth.findViewById(R.id.txt_username);
		EditText pw = (EditText) auth.findViewById(R.id.txt_password);

		// empty password: nothing happens
		id.setText("bob");
		auth.findViewById(R.id.btn_sign_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The same dialog is still the latest one, so an empty password produced no new dialog and
		// no login.
		assertSame(auth, ShadowDialog.getLatestDialog());

		// refused
		pw.setText("wrong");
		assertEquals(screen.getString(R.string.setting_verify_fail_msg), login(auth));
		assertEquals("", prefs.getString("pref_twitter_id", ""));

		// good: saved, dialog closed, and the service polls 30 s later (sync info, the new tweet)
		StandInTwitter.addTweet(TwitterManager.getLastTweetId() + 1, "Ann", "hi", new Date());
		pw.setText("pw1");
		// Drains the frames sent so far, so the counts below see only the poll's frames.
		watch.frames();
		assertEquals(screen.getString(R.string.setting_verify_success_msg), login(auth));
		assertEquals("bob", prefs.getString("pref_twitter_id", ""));
		assertEquals("", prefs.getString("pref_twitter_pw", ""));
		assertFalse(auth.isShowing());
		// the service polls (on its worker thread) after 30 s
		watch.idleFor(30000);
		int polls = 0;
		// The poll runs on a worker thread, so this waits in 10 ms sleeps, up to 3000 of them
		// (about 30 s of real time), until a 12323 frame appears.
		for (int i = 0; i < 3000 && polls == 0; i++) {
			Thread.sleep(10);
			polls = watch.frames(12323).size();
		}
		assertEquals(1, polls);
		assertEquals(1, ConnectedWatch.syncSns(watch).size());
	}

	/** Taps sign in and waits for the login's toast. */
	private static String login(Dialog auth) throws Exception {
		// The loop ends on the first new toast; each pass idles the main looper so the background
		// result can post back. After 3000 tries it returns whatever toast is latest.
		int shown = ShadowToast.shownToastCount();
		auth.findViewById(R.id.btn_sign_in).performClick();
		for (int i = 0; i < 3000 && ShadowToast.shownToastCount() == shown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
