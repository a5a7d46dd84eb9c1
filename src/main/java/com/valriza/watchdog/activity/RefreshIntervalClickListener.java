/*
 * Choice dialog handler that saves the picked refresh interval, broadcasts an app command carrying
 * that preference key, and then closes the dialog.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class RefreshIntervalClickListener implements DialogInterface.OnClickListener {
	
	final SettingEmail email;
	
	RefreshIntervalClickListener( SettingEmail email ) {
		this.email = email;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores the clicked item's index as the dialog reports it.
		email.prefs.putInt("pref_mail_ref_min", which);
		Log.e( "Email Setting", "pref_mail_ref_min = "+which );
		
		Intent i = new Intent("com.valriza.watchdog.APPCMD");
		i.putExtra("cmd", 65);
		i.putExtra("val", "pref_mail_ref_min");
		email.sendBroadcast(i);
		email.dismissDialog();
	}
}
