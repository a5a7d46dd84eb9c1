/*
 * Save handler for the SMS template edit dialog that cleans the typed text, stores it as the reply
 * at that row's position, and redraws the list.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SyncManager;

class SaveTemplateClickListener implements DialogInterface.OnClickListener {
	
	final EditSendSMSTemplate template;
	final EditText editText;
	final int position;
	
	SaveTemplateClickListener( EditSendSMSTemplate template, EditText editText, int position) {
		this.template = template;
		this.editText = editText;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String SMSstr 	= editText.getText().toString().trim();
		// Trimmed first, then line breaks become spaces, so "Hi\nthere " becomes "Hi there".
		SMSstr = SMSstr.replace( "\n", " " );
		
		// Empty or whitespace-only input shows a toast and saves nothing.
		if ( SMSstr.length() == 0 ) {
			Toast.makeText( template, R.string.invald_text, Toast.LENGTH_LONG ).show();
		}
		else {
			SyncManager.setSmsReplyText( position, SMSstr );
			// The row is replaced with an enabled type 3 single-line entry.
			template.items.set(position, new AppEntry( 3, SMSstr, true ));
			template.adapter.notifyDataSetChanged();
		}
	}
	
}
