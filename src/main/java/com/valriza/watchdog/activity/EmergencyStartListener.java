/*
 * Dialog button handler that logs the start and broadcasts command 1977 as an APPCMD restricted to
 * this app's package, with no value extra; the activity itself changes no state.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

class EmergencyStartListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	EmergencyStartListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("WatchdogActivity", "Start Emergency Mode!!!!");
		Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("cmd", 1977);
		activity.sendBroadcast(intent);
	}
}
