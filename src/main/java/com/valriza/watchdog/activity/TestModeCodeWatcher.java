/*
 * Watches a code field in an email settings dialog; when the text equals a fixed code, it flips
 * the test mode preference and closes the dialog.
 */
package com.valriza.watchdog.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class TestModeCodeWatcher implements TextWatcher {
	
	final SettingEmail email;
	final EditText editText;
	final boolean enabled;
	
	TestModeCodeWatcher( SettingEmail email, EditText editText, boolean enabled ) {
		this.email = email;
		this.editText = editText;
		this.enabled = enabled;
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}
	
	@Override
	public void afterTextChanged(Editable edit) {
		if( editText.getText().toString().equals("19450815") ) {
			// 設置新測試模式狀態
			email.prefs.putBoolean("pref_test_mode_en", !enabled);
			email.dismissDialog();
		}
		
	}

}
