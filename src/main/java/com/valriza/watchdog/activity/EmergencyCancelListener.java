/*
 * Dialog button handler that logs the cancel and broadcasts command 1978 as an APPCMD restricted
 * to this app's package, with no value extra; the activity itself changes no state.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

class EmergencyCancelListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	EmergencyCancelListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("WatchdogActivity", "Canel Emergency Mode!!!!");
		Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("cmd", 1978);
		activity.sendBroadcast(intent);
	}
}
