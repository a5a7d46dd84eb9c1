package com.valriza.watchdog.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valriza.watchdog.R;
import com.valriza.watchdog.mail.MailClient;

/**
 * Starts account verification for SettingEmailClient. It hides the keyboard, saves the account and
 * shows the verifying message, then builds a MailClient wired to the client's handler and calls
 * updateAuth.
 */
class SettingEmailClientVerifyClickListener implements View.OnClickListener {
		
		final SettingEmailClient client;

		SettingEmailClientVerifyClickListener(SettingEmailClient client){
			this.client = client;
		}
		
	    @Override
	    public void onClick(View v) {
	    	client.inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	    	client.saveAccount();

			client.statusText.setText(R.string.setting_verify_msg);
			// Each click replaces any earlier MailClient with a new one.
			client.mailClient = new MailClient(client);
			// The handler is attached before updateAuth starts, so any message the MailClient
			// sends has a target.
			client.mailClient.setHandler(client.handler);
	    	client.mailClient.updateAuth();
	    }
	}
