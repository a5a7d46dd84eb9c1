package com.valriza.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Test helper: WatchdogService started and connected to the stand-in watch, as picking the watch does. */
public final class ConnectedWatch {

	public static final String ADDRESS = "6C:A6:82:12:34:56";

	public static WatchdogService service;

	/** Starts the service with the bonded stand-in watch and connects it through APPCMD 61. */
	public static StandInWatch connect() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		StandInWatch watch = new StandInWatch(ADDRESS);
		service = Robolectric.buildService(WatchdogService.class).create().startCommand(0, 1).get();
		appCommand(61, ADDRESS);
		watch.attach();
		return watch;
	}

	/** Broadcasts an APPCMD as the screens do and runs the looper. */
	public static void appCommand(int cmd, String val) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.valriza.watchdog.APPCMD").putExtra("cmd", cmd).putExtra("val", val));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
