/*
 * Dialog button handler that broadcasts command 1713 as an APPCMD restricted to this app's
 * package, with no value extra; the activity changes no state itself.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ScanMusicClickListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	ScanMusicClickListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("cmd", 1713);
		activity.sendBroadcast(intent);
	}
}
