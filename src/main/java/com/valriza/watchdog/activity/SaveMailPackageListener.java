/*
 * Save handler for the mail package dialog that writes the typed text to the mail package
 * preference and refreshes the email settings list.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

class SaveMailPackageListener implements DialogInterface.OnClickListener {
	
	final SettingEmail email;
	final EditText editText;
	final String original;
	
	SaveMailPackageListener( SettingEmail email, EditText editText, String original ) {
		this.email = email;
		this.editText = editText;
		this.original = original;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String str = editText.getText().toString();
		email.prefs.putString("pref_mail_package", str);
		Log.e( "Email Setting", "pref_mail_package = "+str );
		email.refreshItems();
		
		// Only a changed value shows the warning and reloads the stored mail package; saving the
		// same text does nothing more.
		if ( !original.equals(str) ) {
			email.showWarningDialog();
			new NotifyPackageStore( email.getApplicationContext() ).loadMailPackage();
		}
	}

}
