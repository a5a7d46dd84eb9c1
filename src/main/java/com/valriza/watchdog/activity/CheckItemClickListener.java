/*
 * Flips the check box of a tapped history row and copies the new state into the activity's shared
 * historyChecked array, which the remove and clear dialog listeners read later.
 */
package com.valriza.watchdog.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.valriza.watchdog.R;

class CheckItemClickListener implements AdapterView.OnItemClickListener {
	final WatchdogFragmentActivity activity;

	CheckItemClickListener(WatchdogFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.chkVal);
		// The new value is the opposite of the box's current state; row 0 copies it to every index
		// and redraws the list, while other rows change only their own index.
		boolean val = cb.isChecked() ? false : true;
		cb.setChecked(val);
		// the first row toggles every entry
		if (position == 0) {
			for (int i = 0; i < activity.historyChecked.length; i++) {
				activity.historyChecked[i] = val;
			}
			activity.refreshHistoryList();
		} else {
			activity.historyChecked[position] = val;
		}
		Log.e("WatchdogActivity", "position : " + position + ", checked : " + val);
	}
}
