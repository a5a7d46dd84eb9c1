/*
 * Dialog button handler that sets every entry of the activity's shared historyChecked array back
 * to false, so no history row counts as ticked afterwards.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;

class ClearChoicesListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	ClearChoicesListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < activity.historyChecked.length; i++) {
			activity.historyChecked[i] = false;
		}
	}
}
