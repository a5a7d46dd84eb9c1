/*
 * Caps an SMS template field at 65 characters. Before each edit it saves the text and cursor into
 * the template activity, and after each change it updates a count label. If an edit goes over the
 * limit, it restores the saved text.
 */
package com.valriza.watchdog.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valriza.watchdog.R;

class SmsLengthWatcher implements TextWatcher {
	
	final EditSendSMSTemplate template;
	final TextView counter;
	final EditText editText;
	final Toast toast;
	
	SmsLengthWatcher( EditSendSMSTemplate template, TextView counter, EditText editText, Toast toast ) {
		this.template = template;
		this.counter = counter;
		this.editText = editText;
		this.toast = toast;
	}
	
	@Override
	public void onTextChanged(CharSequence charseq, int start, int before,
			int count) {
		Log.e( "EditSendSMSTemplate", "onTextChanged - Text : " + charseq.toString() );
		counter.setText(  String.valueOf(charseq.toString().length())+"/"
				+String.valueOf(65) );
	}
	
	@Override
	public void beforeTextChanged(CharSequence charseq, int start, int count,
			int after) {
		Log.e( "EditSendSMSTemplate", "beforeTextChanged - Text : " + charseq.toString() );
		// Saved before every change so that an edit going over the limit can roll back to exactly
		// this text and cursor.
		template.savedCursor = start;
		template.savedText = charseq.toString();
	}
	
	@Override
	public void afterTextChanged(Editable edit) {
		Log.e( "EditSendSMSTemplate", "afterTextChanged - Text : " + edit.toString() );
		// For example, pasting 10 characters into 60 gives 70, so the text reverts to the 60 saved
		// before the paste.
		if (edit.toString().length() > 65) {
			// Detached during the reset so that setText does not re-enter this watcher and
			// overwrite the saved state.
			editText.removeTextChangedListener(this);
			editText.setText(template.savedText);
			editText.setSelection(template.savedCursor);
			editText.addTextChangedListener(this);
			toast.setText( R.string.exceed_EditSMS );
			counter.setText( String.valueOf(editText.getText().toString().length())+"/"
					+String.valueOf(65) );
			toast.show();
		}
	}

}
