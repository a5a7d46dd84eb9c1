package com.valriza.watchdog.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.SettingEmail;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.bt.StandInWatch;
import com.valriza.watchdog.util.DateFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The periodic check: mail on and a 15-minute interval in SettingEmail, the watch connected, new mail to the watch. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // as SettingEmailClientTest: one sandbox for the mail server's tests
public class MailCheckTest {

	private final LocalMailServer mail = new LocalMailServer();

	@After
	public void stop() {
		mail.server.stop();
	}

	@Test
	public void eachNewMailGoesToTheWatchOnce() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
		prefs.putInt("pref_mail_serverindex", 4); // the user-defined server of a BTSW-100
		prefs.putString("pref_mail_id", "user");
		prefs.putString("pref_mail_pw", "pw");
		prefs.putString("pref_mail_user_addr", "127.0.0.1");
		prefs.putInt("pref_mail_user_port", mail.server.getPop3().getPort());
		prefs.putBoolean("pref_mail_user_SSL", false);
		prefs.putBoolean("pref_mail_user_pop3", true);

		SettingEmail screen = Robolectric.buildActivity(SettingEmail.class).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.setting_list_with_btn);
		shadowOf(rows).performItemClick(0); // mail on
		shadowOf(rows).performItemClick(2); // refresh interval
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 15 minutes
		watch.idle();
		watch.frames();

		Date first = mail.deliver("Ann <ann@example.org>", "Lunch at noon", 1);
		Date second = mail.deliver("bob@example.org", "Report", 2);
		watch.idleFor(90000); // the first check, 90 s after the setting
		List<StandInWatch.Frame> sent = check(watch);
		assertMail(sent.get(0), "Ann", first, 0);
		assertEquals("Lunch at noon", new String(sent.get(1).data, 3, sent.get(1).u8(2)));
		assertMail(sent.get(2), "bob@example.org", second, 1);
		assertEquals(5, sent.size());
		int slot = sent.get(4).u8(9); // the sync info's next mail history slot

		// 15 minutes on, over IMAP: only the new mail goes
		prefs.putInt("pref_mail_user_port", mail.server.getImap().getPort());
		prefs.putBoolean("pref_mail_user_pop3", false);
		Date third = mail.deliver("Cy <cy@example.org>", "Tea", 3);
		watch.idleFor(15 * 60000);
		sent = check(watch);
		assertEquals(3, sent.size());
		assertMail(sent.get(0), "Cy", third, 1);
		assertEquals((slot + 1) % 16, sent.get(2).u8(9));
	}

	/** The frames of one check: 12301 and data (12298) frames per mail, then the sync info (12323). */
	private static List<StandInWatch.Frame> check(final StandInWatch watch) throws Exception {
		final List<StandInWatch.Frame> sent = new ArrayList<StandInWatch.Frame>();
		LocalMailServer.await(() -> {
			for (StandInWatch.Frame f : watch.frames()) {
				if (f.tag == 12301 || f.tag == 12298 || f.tag == 12323) {
					sent.add(f);
				}
			}
			return !sent.isEmpty() && sent.get(sent.size() - 1).tag == 12323;
		});
		return sent;
	}

	private static void assertMail(StandInWatch.Frame f, String sender, Date sent, int isLast) {
		assertEquals(12301, f.tag);
		int n = f.u8(0);
		assertEquals(sender, new String(f.data, 1, n));
		assertEquals(DateFormatter.format(sent, "yyMMddHHmmss"), new String(f.data, n + 4, 12));
		assertEquals(isLast, f.u8(n + 16));
	}
}
