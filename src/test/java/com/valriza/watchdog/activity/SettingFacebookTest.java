package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook on/off and its interval: login or logout, and the service starts or stops reading the feed. */
@RunWith(RobolectricTestRunner.class)
public class SettingFacebookTest {

	@Test
	public void switchesTheLoginAndTheServiceRefresh() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		SettingFacebook screen = Robolectric.buildActivity(SettingFacebook.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		SharedPreferences session = screen.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		watch.frames();

		// on: the login dialog completes and is saved; the feed is read after 60 s (sync info)
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(prefs.getBoolean("pref_facebook_en", false));
		assertNotNull(session.getString("access_token", null));
		assertEquals(1, polls(watch));

		// off: log out with its progress dialog; no more reads
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(0, polls(watch));

		// on without a network: toast, the service is not told
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(screen.getString(R.string.facebook_net_err), ShadowToast.getTextOfLatestToast());
		assertEquals(0, polls(watch));

		// interval row: stored, and the service (still on) reads again
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getListView().performItemClick(null, 0, 0);
		assertEquals(0, prefs.getInt("pref_facebook_ref_min", -1));
		assertEquals(1, polls(watch));
	}

	/** Feed reads the service finishes in the next 60 s (each ends with sync info). */
	private static int polls(StandInWatch watch) {
		watch.idleFor(61000);
		return watch.frames(12323).size();
	}
}
