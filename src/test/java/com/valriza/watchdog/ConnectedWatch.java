package com.valriza.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.bt.StandInWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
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

	/** The watch syncs its SNS history (12325 type 3, then 12329); each record (12300 and its 12298 chunks) as "name date flag: text". */
	public static List<String> syncSns(StandInWatch watch) throws Exception {
		byte[] request = new byte[49];
		request[0] = 3;
		watch.send(12325, request);
		watch.idleFor(16000);
		List<String> records = new ArrayList<String>();
		for (StandInWatch.Frame f : watch.frames()) {
			int n = f.u8(0);
			if (f.tag == 12300) {
				records.add(new String(f.data, 1, n, "UTF-8") + " " + new String(f.data, 2 + n, f.u8(1 + n), "UTF-8")
						+ " " + f.u8(f.data.length - 2) + ":");
			} else if (f.tag == 12298) {
				records.set(records.size() - 1, records.get(records.size() - 1) + " " + new String(f.data, 3, f.u8(2), "UTF-8"));
			}
		}
		watch.send(12329);
		return records;
	}
}
