/*
 * Settings screen for five emergency numbers, each stored under its own SettingsStore key.
 * onCreate loads the stored numbers into five fields, shows a notice dialog and schedules a
 * one-shot timer task ten seconds later. Buttons routed through mOnClick save all fields and close
 * the screen, clear the fields, or start a contact pick for one slot. searchIndex records which
 * slot asked, and onActivityResult uses it to put the chosen contact's first mobile number, with
 * hyphens removed, into that field; the pick state lives in activity fields between request and
 * result.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

import java.util.Timer;

public class SettingEmergencyDial extends SherlockActivity {

	EditText numberOneField;
	EditText numberTwoField;
	EditText numberThreeField;
	EditText numberFourField;
	EditText numberFiveField;
	AlertDialog dialog;
	
	private SettingsStore prefs;

	String dialNumberOne = "";
	String dialNumberTwo = "";
	String dialNumberThree = "";
	String dialNumberFour = "";
	String dialNumberFive = "";
	String spareNumber = "";
	/**
	 * Result of the latest contact lookup; reset to empty before each pick, so an empty value
	 * afterwards means no mobile number was found.
	 */
	String pickedNumber = "";

	// for search
	int searchIndex = 0;
	boolean pendingSearch = false;
	boolean searchActive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_emergency_dial);

		// set the top bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		numberOneField = (EditText) findViewById(R.id.edtNumberOne);
		numberTwoField = (EditText) findViewById(R.id.edtNumberTwo);
		numberThreeField = (EditText) findViewById(R.id.edtNumberThree);
		numberFourField = (EditText) findViewById(R.id.edtNumberFour);
		numberFiveField = (EditText) findViewById(R.id.edtNumberFive);

		// Must run before the setText calls below, since the five cached strings are their source
		// and this call also creates prefs.
		loadSavedNumbers();
		
		numberOneField.setText(dialNumberOne);
		numberTwoField.setText(dialNumberTwo);
		numberThreeField.setText(dialNumberThree);
		numberFourField.setText(dialNumberFour);
		numberFiveField.setText(dialNumberFive);
		
		dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.emergency_notice_title)
		.setMessage(R.string.emergency_notice_police)
		.setPositiveButton(android.R.string.ok, new SettingEmergencyDialDismissListener(this)).show();
		
		Timer timer=new Timer();
		SettingEmergencyDialTimerTask dlgTask =new SettingEmergencyDialTimerTask(this);
		// Runs SettingEmergencyDialTimerTask once, after 10000 ms, on the Timer's background
		// thread rather than the UI thread.
		timer.schedule(dlgTask, 10000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the notice if it is still open, so it does not outlive the paused screen.
		dismissDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("Emergency Dial Settings",
				"onOptionsItemSelected item.getItemId()=" + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears only the fields and cached strings; the stored numbers stay until saveNumbers writes
	 * the now-empty fields.
	 */
	private void resetFields() {
		Log.i("Emergency Dial Settings", "initEmergencyData");

		dialNumberOne = "";
		dialNumberTwo = "";
		dialNumberThree = "";
		dialNumberFour = "";
		dialNumberFive = "";

		numberOneField.setText(dialNumberOne);
		numberTwoField.setText(dialNumberTwo);
		numberThreeField.setText(dialNumberThree);
		numberFourField.setText(dialNumberFour);
		numberFiveField.setText(dialNumberFive);
	}

	private void loadSavedNumbers() {
		Log.i("Emergency Dial Settings", "roadEmergencyData");
		// prefs is created only here, so saveNumbers depends on this load having run first, which
		// onCreate ensures.
		prefs = new SettingsStore(this);
		
		dialNumberOne = prefs.getStringOr("pref_emergency_dial_one", "");
		dialNumberTwo = prefs.getStringOr("pref_emergency_dial_two", "");
		dialNumberThree = prefs.getStringOr("pref_emergency_dial_three", "");
		dialNumberFour = prefs.getStringOr("pref_emergency_dial_four", "");
		dialNumberFive = prefs.getStringOr("pref_emergency_dial_five", "");
	}
		
	private void saveNumbers()
	{	
		Log.i("Emergency Dial Settings", "saveEmergencyData - all");
		
		// Saves what each field currently shows, not the cached dialNumber strings, so both typed
		// edits and picked numbers are kept.
		prefs.putString("pref_emergency_dial_one", numberOneField.getText().toString());
		prefs.putString("pref_emergency_dial_two", numberTwoField.getText().toString());
		prefs.putString("pref_emergency_dial_three", numberThreeField.getText().toString());
		prefs.putString("pref_emergency_dial_four", numberFourField.getText().toString());
		prefs.putString("pref_emergency_dial_five", numberFiveField.getText().toString());
		
		Toast.makeText(this, R.string.emergency_save_ok, Toast.LENGTH_SHORT).show();
		// Saving also closes the screen once the toast is queued.
		finish();
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		// save
		case R.id.btnDialSave:
			saveNumbers();

			break;
		// inital setting
		case R.id.btnDialInit:
			resetFields();
			break;
		
		// Contect setting
		case R.id.btnNumberSearchOne:
		case R.id.btnNumberSearchTwo:
		case R.id.btnNumberSearchThree:
		case R.id.btnNumberSearchFour:
		case R.id.btnNumberSearchFive:
			Intent dialIntent = new Intent(Intent.ACTION_PICK);
			// Reset to 0, then set to 1 through 5 by the pressed button; onActivityResult writes
			// only to the field with that number.
			searchIndex = 0;
			switch (v.getId()) {
			case R.id.btnNumberSearchOne:
				searchIndex = 1;
				break;
			case R.id.btnNumberSearchTwo:
				searchIndex = 2;
				break;
			case R.id.btnNumberSearchThree:
				searchIndex = 3;
				break;
			case R.id.btnNumberSearchFour:
				searchIndex = 4;
				break;
			case R.id.btnNumberSearchFive:
				searchIndex = 5;
				break;
			}
			Log.i("Emergency Dial Settings", "Number Search : " + searchIndex
					+ "번 째 번호 검색!!");
			// Cleared so a number from an earlier pick cannot be placed again.
			pickedNumber = "";			
			dialIntent
				.setType("vnd.android.cursor.dir/contact");
			// 4096 is the request code onActivityResult checks; results carrying other codes are
			// not handled here.
			startActivityForResult(dialIntent, 4096);
			break;
		}
	}

	private void readContactNumber(Uri contactUri) {
		Cursor cursorContact;
		
		// API 10 and below hand the cursors to the activity's managed-cursor lifecycle, so only
		// newer versions close them explicitly below.
		if (Build.VERSION.SDK_INT <= 10) {
			cursorContact = this.managedQuery(contactUri, null, null, null, null);
			this.startManagingCursor(cursorContact);
		} else 
			cursorContact = this.getContentResolver().query(contactUri, null, null, null, null);
		
		while (cursorContact.moveToNext()) {
			String contactId = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts._ID));
			String hasPhone = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// Contacts without a phone number are skipped without any message.
			if (hasPhone.equalsIgnoreCase("1")) {
				Cursor cursorPhone = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				
				if (Build.VERSION.SDK_INT <= 10) 
					this.startManagingCursor(cursorPhone);

				while (cursorPhone.moveToNext()) {
					int type = cursorPhone.getInt(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

					// The first mobile-type number wins and ends the loop, so a contact with only
					// home or work numbers yields nothing.
					if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						pickedNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));		
						break;
					}
				}
						
				// Shows the failure toast when this contact has phone numbers but none of mobile
				// type.
				if (pickedNumber.equals(""))
					Toast.makeText(this, R.string.search_fail, Toast.LENGTH_SHORT).show();
				
				if (Build.VERSION.SDK_INT > 10) 
					cursorPhone.close();
			}
		}
		
		if (Build.VERSION.SDK_INT > 10) 
			cursorContact.close();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4096 && resultCode == RESULT_OK) {
			readContactNumber(data.getData());
			// Hyphens are removed before the number is shown, so 12-34-56 becomes 123456.
			pickedNumber = pickedNumber.replace("-", "");

			// No mobile number found: the field keeps what it holds.
			switch (pickedNumber.equals("") ? 0 : searchIndex) {				
			case 1:
				numberOneField.setText(pickedNumber);
				break;
			case 2:
				numberTwoField.setText(pickedNumber);
				break;
			case 3:
				numberThreeField.setText(pickedNumber);
				break;
			case 4:
				numberFourField.setText(pickedNumber);
				break;
			case 5:
				numberFiveField.setText(pickedNumber);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void dismissDialog() {
		// The isShowing check skips a dialog that is already closed; the reference is cleared
		// either way, so later calls do nothing.
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = null;
	}
}
