/*
 * Dialog handler that builds a Bluetooth address from a fixed first half and a typed second half,
 * each six characters long. When both lengths fit, it saves the upper-cased second half in
 * settings, formats all twelve characters as colon-separated pairs and broadcasts command 61 with
 * the result. Otherwise it shows an invalid-value toast.
 */
package com.valriza.watchdog.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

class ManualBtAddressListener implements DialogInterface.OnClickListener {
	final WatchdogFragmentActivity activity;
	final EditText input;
	final String firstHalf;
	final SettingsStore prefs;

	final int halfLength = 6;

	ManualBtAddressListener(WatchdogFragmentActivity activity, EditText input, String firstHalf,
			SettingsStore prefs) {
		this.activity = activity;
		this.input = input;
		this.firstHalf = firstHalf;
		this.prefs = prefs;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Upper-casing here means both the stored half and the sent address use capital letters.
		String secondHalf = input.getText().toString().toUpperCase();

		if ((firstHalf.length() == halfLength) && (secondHalf.length() == halfLength)) {
			prefs.putString("Pref_The_Second_Half_BT_Address", secondHalf);

			// insert ':' after every two characters, then drop the trailing one
			StringBuffer sb = new StringBuffer();
			String btAddress = firstHalf + secondHalf;
			for (int i = 0; i < btAddress.length(); i++) {
				sb.append(btAddress.charAt(i));
				// Odd indices end a pair, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF:" before
				// the last colon is removed; the length check guarantees the buffer is not empty
				// at that point.
				if (i % 2 != 0) {
					sb.append(':');
				}
			}
			sb.deleteCharAt(sb.length() - 1);

			Log.e("WatchdogActivity", "Manual BT Address : " + sb.toString());

			Intent intent = new Intent("com.valriza.watchdog.APPCMD");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("cmd", 61);
			intent.putExtra("val", sb.toString());
			activity.sendBroadcast(intent);
		} else {
			Toast.makeText(activity.context, R.string.invalid_value, Toast.LENGTH_SHORT).show();
		}
	}
}
