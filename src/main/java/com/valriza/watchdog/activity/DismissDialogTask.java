/*
 * Timer task that closes the activity's alert dialog when it fires, and does nothing if the dialog
 * is no longer showing.
 */
package com.valriza.watchdog.activity;

import java.util.TimerTask;

class DismissDialogTask extends TimerTask {
	
	final SettingAppNotiActivity activity;
	
	DismissDialogTask( SettingAppNotiActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.alertDialog.isShowing())
			activity.alertDialog.dismiss();
	}
}
