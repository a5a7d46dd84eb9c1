/*
 * Tests SettingEmailClient's server spinner and its Verify button against a LocalMailServer that
 * is created per test and stopped after it. The spinner's entry count depends on whether a watch
 * model is known, and its fifth entry shows the fields for a user-defined server. verify fills in
 * the protocol, port, SSL and password, clicks sign-in, checks the in-progress message at once,
 * then waits until the status shows the expected result.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.mail.LocalMailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The account screen: server list by watch model, the user-defined server, and Verify against a local server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's SSL server needs the JDK's TLS provider
public class SettingEmailClientTest {

	private final LocalMailServer mail = new LocalMailServer();

	/**
	 * Runs after each test, also a failing one, so the mail server's ports are free for the next.
	 */
	@After
	public void stop() {
		mail.server.stop();
	}

	@Test
	public void verifiesTheAccountOnTheUserDefinedServer() throws Exception {
		SettingEmailClient screen = Robolectric.buildActivity(SettingEmailClient.class).setup().get();
		Spinner servers = (Spinner) screen.findViewById(R.id.spinner);
		assertEquals(6, servers.getCount()); // no watch model known yet: mailserver_global
		ConnectedWatch.connect(); // a BTSW-100: mailserver
		assertEquals(5, servers.getCount());
		// Index 4, the last of five entries, is the user-defined server and makes serverInfoLayout
		// visible.
		servers.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.serverInfoLayout.getVisibility());

		screen.emailIdField.setText("user");
		screen.serverAddrField.setText("127.0.0.1");
		verify(screen, R.id.rdoIMAP, "", false, "pw", R.string.setting_verify_fail_msg); // no port, nothing focused
		shadowOf(screen).setCurrentFocus(screen.passwordField);
		// Each protocol is tried on its SSL port and its plain port; the last attempt uses a wrong
		// password, so the expected result is the fail message.
		verify(screen, R.id.rdoPOP3, mail.server.getPop3s().getPort(), true, "pw", R.string.setting_verify_success_msg);
		verify(screen, R.id.rdoPOP3, mail.server.getPop3().getPort(), false, "pw", R.string.setting_verify_success_msg);
		verify(screen, R.id.rdoIMAP, mail.server.getImaps().getPort(), true, "pw", R.string.setting_verify_success_msg);
		verify(screen, R.id.rdoIMAP, mail.server.getImap().getPort(), false, "wrong", R.string.setting_verify_fail_msg);
	}

	/**
	 * The port is an Object so that both the empty string and the server's int ports pass through
	 * String.valueOf.
	 */
	private static void verify(SettingEmailClient screen, int protocol, Object port, boolean ssl, String pw, int result)
			throws Exception {
		screen.protocolGroup.check(protocol);
		screen.serverPortField.setText(String.valueOf(port));
		screen.sslCheck.setChecked(ssl);
		screen.passwordField.setText(pw);
		screen.findViewById(R.id.btn_sign_in).performClick();
		final TextView status = screen.statusText;
		// Checked right after the click; the result comes later, so await polls until the status
		// equals it.
		assertEquals(screen.getString(R.string.setting_verify_msg), status.getText().toString());
		final String msg = screen.getString(result);
		LocalMailServer.await(() -> status.getText().toString().equals(msg));
	}
}
