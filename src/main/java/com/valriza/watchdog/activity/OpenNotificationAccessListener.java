package com.valriza.watchdog.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class OpenNotificationAccessListener implements View.OnClickListener {
	
	final SettingEmail email;
	
	OpenNotificationAccessListener( SettingEmail email ) {
		this.email = email;
	}
	
	@Override
	public void onClick(View view) {
		Intent i;
		// From KitKat on, this opens the notification access screen. Older versions fall back to
		// accessibility settings.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			i = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		else
			i = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
		
		email.startActivity(i);
	}

}
