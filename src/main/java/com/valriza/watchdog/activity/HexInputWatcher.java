/*
 * Text watcher that keeps an input field hex-only. beforeTextChanged saves a copy of the text
 * before each edit. afterTextChanged scans the result and, at the first character outside 0-9, A-F
 * and a-f, puts the saved copy back, moves the cursor to its end and shows an invalid-value toast.
 */
package com.valriza.watchdog.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.valriza.watchdog.R;

class HexInputWatcher implements TextWatcher {
	final WatchdogFragmentActivity activity;
	final EditText input;

	String lastText = null;

	HexInputWatcher(WatchdogFragmentActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		lastText = s.toString();
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.i("WatchdogActivity", "CharSeq : " + s.toString());
		for (int i = 0; i < s.toString().length(); i++) {
			char c = s.toString().charAt(i);

			// only hex digits are accepted; anything else restores the previous text
			if (((c < 0x30) || (c > 0x39)) && ((c < 0x41) || (c > 0x46)) && ((c < 0x61) || (c > 0x66))) {
				// The watcher is removed while the old text is restored, because setText would
				// otherwise call afterTextChanged on this same watcher again; it is added back
				// afterwards.
				input.removeTextChangedListener(this);
				int pos = lastText.length();
				input.setText(lastText);
				input.setSelection(pos);
				input.addTextChangedListener(this);

				Toast.makeText(activity.context, R.string.invalid_value, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
