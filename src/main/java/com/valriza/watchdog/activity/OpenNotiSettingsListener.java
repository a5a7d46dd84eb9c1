package com.valriza.watchdog.activity;

import android.content.Intent;
import android.view.View;

class OpenNotiSettingsListener implements View.OnClickListener {
	
	final SettingAppNotiActivity activity;
	
	OpenNotiSettingsListener( SettingAppNotiActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Opens the system screen for notification listener access by its action string, so the
		// user can grant it.
		Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		activity.startActivity(i);
	}

}
