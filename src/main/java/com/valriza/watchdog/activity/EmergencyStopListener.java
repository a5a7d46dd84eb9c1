/*
 * Dialog button handler that logs the stop and sends a BT_CONN_REQ broadcast, not an APPCMD, with
 * no extras, restricted to this app's package.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

class EmergencyStopListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	EmergencyStopListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("WatchdogActivity", "Stop Emergency Mode!!!!");
		Intent intent = new Intent("com.valriza.watchdog.BT_CONN_REQ");
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
	}
}
