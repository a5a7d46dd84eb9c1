/*
 * After the user confirms, sets two static WatchdogService flags, broadcasts command 110 with an
 * empty value, shows a finishing toast and closes the activity.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.util.Logger;

class StopServiceListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	StopServiceListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("WatchdogActivity", "User say Yes. service will be stopped. and finished. wait...");
		// The flags are set before the broadcast goes out, so a handler of command 110 that reads
		// them sees the new values; finish() comes last because the activity is still the context
		// for the broadcast and the toast.
		WatchdogService.mIsBTDisablePending = false;
		WatchdogService.mPluginPending = true;

		Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("cmd", 110);
		intent.putExtra("val", "");
		activity.sendBroadcast(intent);
		Toast.makeText(activity, R.string.finishing_watchdog, Toast.LENGTH_SHORT).show();

		activity.finish();
	}
}
