/*
 * Mail account screen that fills its fields from SettingsStore, offers a server list in a spinner,
 * and writes the account back through saveAccount. A stored connection mode picks both the server
 * list and the preference keys: mode 0 uses the plain keys, and any other value, including the
 * default -1, uses keys ending in _global. setupServerSpinner runs on each resume, reads the mode,
 * rebuilds the spinner and then loads the saved account. The last spinner entry stands for a
 * user-defined server whose address, port and SSL fields show only while it is selected.
 * Verification progress arrives as messages passed to handleVerifyMessage.
 */
package com.valriza.watchdog.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.mail.MailClient;

public class SettingEmailClient extends com.actionbarsherlock.app.SherlockActivity
	implements AdapterView.OnItemSelectedListener{

	EditText emailIdField;
	EditText passwordField;
	TextView domainText;
	TextView statusText;
	Spinner serverSpinner;

	RadioGroup protocolGroup ;
	RadioButton pop3 ;
	RadioButton imap ;
	EditText serverAddrField;
	EditText serverPortField;
	CheckBox sslCheck;
	
	String mailId;
	String mailPassword;
	/**
	 * Spinner position of the chosen server; comparing it with the spinner count also decides
	 * whether the custom server fields apply.
	 */
	int serverIndex = 0;

	String serverAddr;
	int serverPort = 0;
	private final boolean testMode = false;
	
	InputMethodManager inputManager = null;
	
	LinearLayout serverInfoLayout ;
	boolean sslEnabled  = false;
	boolean pop3Enabled  = false;
	
	private ProgressDialog progressDialog = null;
	MailClient mailClient = null;
	SettingEmailClientHandler handler = null;
	SettingsStore prefs = null;
	
	/**
	 * Stays -1 until setupServerSpinner reads the stored mode; loadSavedAccount, saveAccount and
	 * onItemSelected all branch on it.
	 */
	int connMode = -1;
	
	private final BroadcastReceiver deviceReceiver = new SettingEmailClientDeviceUpdateReceiver(this);
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_email);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		handler = new SettingEmailClientHandler(this);
		emailIdField = (EditText) findViewById(R.id.et_email_id1);
		domainText = (TextView) findViewById(R.id.tv_email_id2);
		passwordField = (EditText) findViewById(R.id.et_pw);
		statusText = (TextView) findViewById(R.id.txtview_status);

		serverInfoLayout = (LinearLayout) findViewById(R.id.ll_server_info);

		protocolGroup = (RadioGroup) findViewById(R.id.rdogProtocol);
		pop3 = (RadioButton) findViewById(R.id.rdoPOP3);
		imap = (RadioButton) findViewById(R.id.rdoIMAP);
		serverAddrField = (EditText) findViewById(R.id.edt_server_addr);
		serverPortField = (EditText) findViewById(R.id.edt_server_port);
		sslCheck = (CheckBox) findViewById(R.id.chkSSL);
		serverSpinner = (Spinner) findViewById(R.id.spinner);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(deviceReceiver, new IntentFilter(
				"com.valriza.watchdog.DEVICE_UPDATE"));

		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		Button signIn = (Button) findViewById(R.id.btn_sign_in);
		signIn.setOnClickListener(new SettingEmailClientVerifyClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupServerSpinner();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(deviceReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	final void setupServerSpinner(){	
		int resId = R.array.mailserver;
		if(prefs == null)
			prefs = new SettingsStore(this);

		// Read again on every resume, so a mode stored elsewhere swaps the server list and key set
		// the next time the screen returns.
		connMode = prefs.getIntOr("pref_conn_dev_global", -1);
	
		switch (connMode) {
		case 0:
			resId = R.array.mailserver;
			break;
		default:
			resId = R.array.mailserver_global;
			break;
		} 
		
		// A fresh adapter each time, because the array resource depends on the mode just read.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, resId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(adapter);

		// Loading first gives serverIndex its stored value before setSelection uses it; the
		// selection listener is attached only after the selection is set.
		loadSavedAccount();
		serverSpinner.setSelection(serverIndex);
		serverSpinner.setOnItemSelectedListener(this);
	}
	
	void handleVerifyMessage( Message msg ) {
		// what 0 opens a progress dialog; what 1 closes it and reports the result, with arg1 == 1
		// meaning success; any other what is ignored.
		switch( msg.what ) {
			case 0:
				progressDialog = ProgressDialog.show( this, "",
					getString(R.string.setting_verify_msg), true);
				break;
			case 1:
				// Guards against a result message that arrives without a prior start message.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if(msg.arg1 == 1)
					statusText.setText(R.string.setting_verify_success_msg);
				else
					statusText.setText(R.string.setting_verify_fail_msg);
				break;
		}
	}
	
	private void updateServerInfo(int index){
		// Only the last entry counts as the custom server: with 5 entries, index 4 or higher shows
		// the server fields, and indexes 0 to 3 hide them.
		if (index >= (serverSpinner.getCount() - 1)) {
			
			if(prefs == null)
				prefs = new SettingsStore(this);

			serverInfoLayout.setVisibility(View.VISIBLE);
			// Defaults when nothing is stored: empty address, port 0 shown as the text 0, SSL
			// checked.
			serverAddr = prefs.getStringOr("pref_mail_user_addr", "");
			serverPort =  prefs.getIntOr("pref_mail_user_port", 0);
			sslEnabled = prefs.getBoolean("pref_mail_user_SSL", true);

			serverAddrField.setText(serverAddr);
			serverPortField.setText(String.valueOf(serverPort));
			sslCheck.setChecked(sslEnabled);

		} else {
			serverInfoLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadSavedAccount() {
		if(prefs == null)
			prefs = new SettingsStore(this);
		
		// Id, password and server index come from the key set matching connMode, while the
		// protocol and custom server values use one shared key each for both modes.
		switch (connMode) {
		case 0:
			mailId = prefs
					.getString("pref_mail_id");
			mailPassword = prefs
					.getString("pref_mail_pw");

			serverIndex = prefs
					.getIntOr("pref_mail_serverindex", 0);
			break;
		default:
			mailId = prefs
					.getString("pref_mail_id_global");
			mailPassword = prefs
					.getString("pref_mail_pw_global");

			serverIndex = prefs
					.getIntOr("pref_mail_serverindex_global", 0);
			break;
		}

		emailIdField.setText(mailId);
		passwordField.setText(mailPassword);

		pop3Enabled = prefs.getBoolean(
				"pref_mail_user_pop3", false);
		
		// Exactly one protocol button ends up checked, with IMAP chosen when nothing is stored.
		if (pop3Enabled){
			imap.setChecked(false);
			pop3.setChecked(true);
		}
		else{
			pop3.setChecked(false);
			imap.setChecked(true);
		}
		
		updateServerInfo(serverIndex);
	}
	
	final void saveAccount() {
		mailId = emailIdField.getText().toString();
		mailPassword = passwordField.getText().toString();
		
		// save mail id, password and server

		serverIndex = (int) serverSpinner.getSelectedItemId();
		if (serverIndex >= serverSpinner.getCount())
			serverIndex = 0;

		if(prefs == null)
			prefs = new SettingsStore(this);

		// Writes to the same key set that loadSavedAccount reads for this mode, so the two modes
		// keep separate accounts.
		switch (connMode) {
		case 0:
			prefs.putString("pref_mail_id", mailId);
			prefs.putString("pref_mail_pw", mailPassword);
			prefs.putInt("pref_mail_serverindex", serverIndex);
			break;
		default:
			prefs.putString("pref_mail_id_global", mailId);
			prefs.putString("pref_mail_pw_global", mailPassword);
			prefs.putInt("pref_mail_serverindex_global", serverIndex);
			break;
		}
		
		// If neither radio button is checked, pop3Enabled keeps whatever value it held before.
		switch (protocolGroup.getCheckedRadioButtonId()) {
		case R.id.rdoPOP3:
			pop3Enabled = true;
			break;
		case R.id.rdoIMAP:
			pop3Enabled = false;
			break;
		}
	
		prefs.putBoolean(
				"pref_mail_user_pop3", pop3Enabled);
		
		// Custom server details are written only while the last entry is selected; otherwise the
		// stored address, port and SSL values stay unchanged.
		if (serverIndex >= (serverSpinner.getCount() - 1)) {
			serverAddr= serverAddrField.getText().toString();
			try {
				serverPort = Integer.valueOf(serverPortField.getText().toString());
			} catch (NumberFormatException e) {
				// an empty or unreadable port is stored as 0, as when none was saved
				serverPort = 0;
			}
			sslEnabled = sslCheck.isChecked();
	
			prefs.putString("pref_mail_user_addr", serverAddr);
			prefs.putInt("pref_mail_user_port", serverPort);
			prefs.putBoolean("pref_mail_user_SSL", sslEnabled);
		} 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// show the domain of the selected server
		String domainStr = "";
		// Mode 0 maps positions 0 to 2 to a fixed domain suffix and 3 or 4 to the
		// setting_email_user text; other modes map 0, 1, 3 and 4 to suffixes and 5 to that text,
		// and any position without a case shows an empty string.
		switch (connMode) {
		case 0:
			switch (position) {
			case 0:
				domainStr = "@naver.com";
				break;
			case 1:
				domainStr = "@daum.net";
				break;
			case 2:
				domainStr = "@gmail.com";
				break;
			case 3:
			case 4:
				domainStr = getString(R.string.setting_email_user);
				break;
			}
			break;
			
		default:
			switch (position) {
			case 0:
				domainStr = "@gmail.com";
				break;				
			case 1:
				domainStr = "@yahoo.com";
				break;
			case 3:
				domainStr = "@aol.com";
				break;
			case 4:
				domainStr = "@comcast.net";
				break;
			case 5:
				domainStr = getString(R.string.setting_email_user);
				break;
			}
			break;
		} 
		
		domainText.setText(domainStr);
		// Keeps the custom server fields in step with the newly selected position.
		updateServerInfo(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}	
}
