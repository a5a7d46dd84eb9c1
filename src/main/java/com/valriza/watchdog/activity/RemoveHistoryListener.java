/*
 * Turns the ticked history rows into a bitmask, clearing each ticked entry as it goes. It
 * broadcasts the mask as command 200, or shows an error toast when no row bit is set.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valriza.watchdog.R;

class RemoveHistoryListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;

	RemoveHistoryListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		byte remCode = 0x00;

		for (int i = 0; i < activity.historyChecked.length; i++) {
			Log.e("WatchdogActivity", "remChoice[" + i + "] = " + activity.historyChecked[i]);
			if (activity.historyChecked[i]) {
				// entry 0 is the "all" row and sets no bit of its own
				if (i > 0) {
					// Row i sets bit i, so rows 1 and 3 give 2 | 8 = 10, which is sent as the
					// string "10".
					remCode |= (byte) (int) Math.pow(2.0, i);
				}

				activity.historyChecked[i] = false;
				Log.e("WatchdogActivity", "History Remove Code : 0x" + Long.toHexString(remCode));
			}
		}

		// If only row 0 was ticked, the mask stays zero and this takes the toast branch.
		if (remCode != 0x00) {
			Intent intent = new Intent("com.valriza.watchdog.APPCMD");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("cmd", 200);
			intent.putExtra("val", Integer.toString(remCode));
			activity.sendBroadcast(intent);
		} else {
			Toast.makeText(activity, R.string.remove_history_err3, Toast.LENGTH_SHORT).show();
		}
	}
}
