/*
 * Dialog button handler for the app notification setting screen that closes the dialog on any
 * button and changes no settings.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;

class DismissNotiDialogListener implements DialogInterface.OnClickListener {
	
	final SettingAppNotiActivity activity;
	
	DismissNotiDialogListener( SettingAppNotiActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
