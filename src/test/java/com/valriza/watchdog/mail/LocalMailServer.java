package com.valriza.watchdog.mail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Test helper: a GreenMail POP3/IMAP server on 127.0.0.1 (free ports, plain and SSL), one account "user"/"pw". */
public final class LocalMailServer {

	public final GreenMail server;

	public LocalMailServer() {
		// GreenMail's SSL certificate is self-signed; the app's Session takes System.getProperties()
		System.setProperty("mail.pop3.ssl.trust", "*");
		System.setProperty("mail.imap.ssl.trust", "*");
		ServerSetup[] setups = ServerSetup.dynamicPort(new ServerSetup[] {
				new ServerSetup(0, "127.0.0.1", "pop3"), new ServerSetup(0, "127.0.0.1", "pop3s"),
				new ServerSetup(0, "127.0.0.1", "imap"), new ServerSetup(0, "127.0.0.1", "imaps") });
		for (ServerSetup s : setups) {
			s.setServerStartupTimeout(30000L); // 2 s by default: too short on a busy machine
		}
		server = new GreenMail(setups);
		server.start();
		server.setUser("user@localhost", "user", "pw");
	}

	/** A mail into the account's INBOX, sent this many minutes after the app's cut-off (or now, if later). */
	public Date deliver(String from, String subject, int minutes) throws Exception {
		Date sent = new Date(Math.max(System.currentTimeMillis(), Long.parseLong(MailClient.getLastAccessTime())) + minutes * 60000L);
		MimeMessage m = new MimeMessage((Session) null);
		m.setFrom(new InternetAddress(from));
		m.setSubject(subject);
		m.setSentDate(sent);
		m.setText("body");
		server.getUserManager().getUser("user").deliver(m);
		return sent;
	}

	/** Runs the main looper until the app's mail threads have brought the condition about (60 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + 60000000000L; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
