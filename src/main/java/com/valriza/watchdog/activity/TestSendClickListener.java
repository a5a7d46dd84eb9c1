/*
 * Sends a test command taken from an input field: an empty field broadcasts command 150, otherwise
 * command 151 carries the typed text as it is.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

class TestSendClickListener implements View.OnClickListener {
	final WatchdogFragmentActivity activity;
	final EditText input;

	TestSendClickListener(WatchdogFragmentActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		// Only a field with zero characters counts as empty, so a field holding just spaces still
		// sends command 151.
		if (input.getText().toString().isEmpty()) {
			Intent intent = new Intent("com.valriza.watchdog.APPCMD");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("cmd", 150);
			// 0xFF is sent as the decimal string "255".
			intent.putExtra("val", Integer.toString(0xFF));
			activity.sendBroadcast(intent);
		} else {
			String str = input.getText().toString();
			Log.e("WatchdogActivity", "Test Send String : " + str);

			Intent intent = new Intent("com.valriza.watchdog.APPCMD");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("cmd", 151);
			intent.putExtra("val", str);
			activity.sendBroadcast(intent);
		}
	}
}
