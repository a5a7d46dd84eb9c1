/*
 * Dialog button handler for the email setting screen that closes the clicked dialog, whichever
 * button was pressed.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;

class DismissEmailDialogListener implements DialogInterface.OnClickListener {
	
	final SettingEmail email;
	
	DismissEmailDialogListener( SettingEmail email ) {
		this.email = email;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
