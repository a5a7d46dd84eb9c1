/*
 * Toggles a row's checkbox in the app notification list when the row is tapped, then adds or
 * removes the row's summary text as a package in the activity's checker and reloads the checker's
 * package list.
 */
package com.valriza.watchdog.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valriza.watchdog.R;

class AppNotiItemClickListener implements AdapterView.OnItemClickListener {
	
	final SettingAppNotiActivity activity;
	
	AppNotiItemClickListener( SettingAppNotiActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView topText = (TextView) view.findViewById(R.id.icSummary);
		CheckBox chk = (CheckBox) view.findViewById(R.id.ichkVal);
		boolean checked = chk.isChecked() ? false : true ;
		chk.setChecked(checked);
		activity.setItemChecked( position, checked );
		
		// The summary text is the key passed to both add and remove.
		if (checked)
			activity.notiChecker.addPackage( topText.getText().toString() );
		else
			activity.notiChecker.removePackage( topText.getText().toString() );
		
		activity.notiChecker.loadPackages();
	}

}
