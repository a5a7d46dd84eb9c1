/*
 * Sets the mail app (enabled, package com.example.mail) and a messenger package in
 * NotifyPackageStore, then posts notifications to NotificationListenerService. The messenger's go
 * out as 12300 and the mail app's as 12301, each with the title from byte 1; other packages send
 * nothing. The accessibility path is then driven with a per-package switch stored under the
 * package name as its preference key.
 */
package com.valriza.watchdog.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.activity.NotifyPackageStore;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notices of the chosen messenger and mail apps go to the watch; others don't. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceTest {

	@Test
	public void chosenMessengerAndMailNoticesGoToTheWatch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingsStore prefs = new SettingsStore(app);
		prefs.putBoolean("pref_mail_en", true); // SettingEmail
		prefs.putString("pref_mail_package", "com.example.mail");
		new NotifyPackageStore(app).addPackage("com.kakao.talk"); // SettingAppNotiActivity
		StandInWatch watch = ConnectedWatch.connect();
		NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
		watch.frames();

		post(listener, "com.kakao.talk");
		// The title "Kim" is the three bytes from offset 1 of the frame.
		assertEquals("Kim", new String(watch.frames(12300).get(0).data, 1, 3));
		post(listener, "com.example.mail");
		assertEquals("Kim", new String(watch.frames(12301).get(0).data, 1, 3));
		post(listener, "com.other.app");
		// An unchosen package sends no frame of any tag.
		assertEquals(0, watch.frames().size());

		// below Android 4.4: the accessibility service, with SettingTalk's per-package switches
		WatchdogAccessService access = Robolectric.buildService(WatchdogAccessService.class).create().get();
		// The service's handler is passed in by hand, so accessibility events reach the connected
		// watch.
		access.onServiceConnected();
		WatchdogAccessService.setHandler(ConnectedWatch.service.mAppHandler); // as the service does there
		// The switch's key is the package name itself; false silences that app's events.
		prefs.putBoolean("jp.naver.line.android", false);
		access.onAccessibilityEvent(event("jp.naver.line.android"));
		assertEquals(0, watch.frames().size());
		access.onAccessibilityEvent(event("com.kakao.talk"));
		assertEquals(1, watch.frames(12300).size());
	}

	private static void post(NotificationListenerService listener, String pkg) {
		Notification n = new Notification();
		n.extras.putCharSequence(Notification.EXTRA_TITLE, "Kim");
		n.extras.putCharSequence(Notification.EXTRA_TEXT, "See you at 7");
		// Only the package (given as both package and op package) and the notification's title and
		// text matter here.
		listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
	}

	private static AccessibilityEvent event(String pkg) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(pkg);
		event.getText().add("See you at 7");
		return event;
	}
}
