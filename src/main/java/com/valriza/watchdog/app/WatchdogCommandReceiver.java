/*
 * Turns broadcasts into work on WatchdogService: numbered app commands go to one of two handlers,
 * time and time zone changes post a fixed message, a language change can reset and resend SMS
 * templates, shutdown calls backup, and connection or status queries get reply broadcasts carrying
 * the connection state.
 */
package com.valriza.watchdog.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valriza.watchdog.util.ByteFormatter;

class WatchdogCommandReceiver extends BroadcastReceiver {
	final WatchdogService service;

	WatchdogCommandReceiver(WatchdogService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.valriza.watchdog.APPCMD")) {
			int cmd = intent.getIntExtra("cmd", -1);
			String val = intent.getStringExtra("val");
			Log.d("WatchdogService", "cmd:" + cmd + " val:" + val);

			// the command range selects the handler
			if (cmd > 0 && cmd < 999)
			{
				// Both ranges exclude their ends: 1 to 998 go to mWatchdogHandler and 1001 to 1998
				// to mAppHandler, while 0, 999, 1000, 1999 and a missing cmd (-1) are only logged.
				service.mWatchdogHandler.obtainMessage(cmd, val)
						.sendToTarget();
			} else if (cmd > 1000 && cmd < 1999)
			{
				service.mAppHandler.obtainMessage(cmd, val).sendToTarget();
			} else {
				Log.e("WatchdogService", "Unhandle:" + cmd);
			}
		} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			// Time zone and clock changes post the same what-code, 1210, to mAppHandler.
			service.mAppHandler.obtainMessage(1210).sendToTarget();
		} else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
			service.mAppHandler.obtainMessage(1210).sendToTarget();
		} else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			// Templates are reset and resent only when setLanguage returns true for the current
			// locale's language.
			if (ByteFormatter.setLanguage(service.getResources()
					.getConfiguration().locale.getLanguage())) {
				service.mSyncManager.setSmsTemplateDefault(true);
				service.mSyncManager.sendSmsTemplates(false);
			}
		} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
			Log.d("WatchdogService", "System will be shutdown");
			service.mSyncManager.backup();
		}
		else if (action
				.equals("com.valriza.watchdog.GOLFCMD")) {
			// Unlisted cmd values send nothing.
			switch (intent.getIntExtra("cmd", -1)) {
			case 0:
				Log.d("Debug", "Receive BCMSG_GOLFCMD_BTST");
				Intent intentSend = new Intent(
						"com.valriza.watchdog.pip.golf.CONNCMD");
				Log.d("TAG", "Watchdog Caddile - BT Connection Request...");
				// connSt is true only when mIndiState equals 3, and every reply here sets it the
				// same way.
				intentSend.putExtra("connSt",
						service.mIndiState == 3 ? true
								: false);
				service.sendBroadcast(intentSend);
				break;
			case 1:
				Log.d("Debug", "Receive BCMSG_GOLFCMD_DEBUG");
				intentSend = new Intent(
						"com.valriza.watchdog.pip.golf.STATUSCMD");
				Log.d("TAG", "Watchdog Caddile - Status Request...");
				intentSend.putExtra("srvTime", service.mLastServiceStartTime);
				intentSend.putExtra("connTime", service.mConnectedTime);
				intentSend.putExtra("connSt",
						service.mIndiState == 3 ? true
								: false);
				service.sendBroadcast(intentSend);
				break;
			}
		} else if (action
				.equals("com.valriza.watchdog.BT_CONN_REQ")) {
			// Replies to a connection query with the same connSt flag.
			Intent intentSend = new Intent(
					"com.valriza.watchdog.BT_CONN_RES");
			Log.d("TAG", "Watchdog - BT Connection Request...");
			intentSend.putExtra("connSt",
					service.mIndiState == 3 ? true
							: false);
			service.sendBroadcast(intentSend);
		} 
	}
}
