/*
 * Dialog button handler for the SMS template editor that closes the dialog on any button and
 * stores nothing.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;

class DismissTemplateDialogListener implements DialogInterface.OnClickListener {
	
	final EditSendSMSTemplate template;
	
	DismissTemplateDialogListener( EditSendSMSTemplate template ) {
		this.template = template;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
