/*
 * Email alert settings screen built as a four-row list from SettingsStore values, with a bottom
 * button whose label depends on the Android version. refreshItems rebuilds the rows from stored
 * preferences on every resume, so values changed elsewhere appear when the screen returns. Each
 * dialog helper keeps its dialog in the single dialog field, which dismissDialog closes and
 * clears; onPause calls it so no tracked dialog stays open while the screen is paused. Row clicks,
 * saving and the button action are handled by listener classes that receive this activity.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;

public class SettingEmail extends com.actionbarsherlock.app.SherlockActivity {
	MultiTypeListAdapter settingAdapter = null;
	ListView settingList = null;
	Button bottomButton = null;
	ArrayList settingItems = null;
	/**
	 * Holds whichever dialog was shown last; only one is tracked, so opening another without
	 * dismissing replaces the reference.
	 */
	AlertDialog dialog = null;
	SettingsStore prefs = null;
	AdapterView.OnItemClickListener itemClickListener = new SettingEmailItemClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Email Setting", "+++ onCreat +++");
		setContentView(R.layout.setting_list_with_bottom_btn);

		// set the top bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		prefs = new SettingsStore(this);
	
		settingItems = new ArrayList();
		settingAdapter = new MultiTypeListAdapter(this, settingItems);
		settingList = (ListView) findViewById(R.id.setting_list_with_btn);
		settingList.setOnItemClickListener(itemClickListener);

		bottomButton = (Button) findViewById(R.id.btn_bottom);
		// KitKat and later label the button for notification access, older versions for
		// accessibility; showWarningDialog picks its message by the same version split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			bottomButton.setText(R.string.setting_noti_access);
		else
			bottomButton.setText(R.string.setting_accessibility);
		bottomButton.setOnClickListener(new OpenNotificationAccessListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();	
		Log.d("Email Setting", "+++ onResume +++");
		refreshItems();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Email Setting", "+++ onPause +++");
		
		dismissDialog();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("Email Setting",
				"onOptionsItemSelected item.getItemId()=" + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	final void refreshItems() {
		// Cleared first so every call rebuilds exactly four rows instead of appending to the
		// previous ones.
		settingItems.clear();

		// Only this first row carries a stored state, pref_mail_en, off when nothing is stored; it
		// passes 0 as its first argument where the other three rows pass 1.
		settingItems.add(new AppEntry(0, getString(R.string.setting_email),
				getString(R.string.setting_email_alert),
				prefs.getBoolean("pref_mail_en", false), true));

		String str = getString(R.string.setting_email_info_sub);
		settingItems.add(new AppEntry(1,
				getString(R.string.setting_email_info), str, true));

		str = getString(R.string.setting_refresh_time_sub);
		settingItems.add(new AppEntry(1,
				getString(R.string.setting_refresh_time), str, true));

		// An empty or missing package shows the setting_noting text in place of a blank subtitle;
		// any stored value is shown as is.
		String packageStr = prefs.getStringOr("pref_mail_package", "");

		if (packageStr.isEmpty())
			str = getString(R.string.setting_noting);
		else
			str = packageStr;

		settingItems.add(new AppEntry(1,
				getString(R.string.setting_email_package), str, true));

		// The adapter is attached again on every refresh rather than being notified of the change.
		settingList.setAdapter(settingAdapter);
	}

	final void showRefreshTimeDialog() {
		// The stored value is used directly as the preselected index into func_refresh_time; with
		// nothing stored, index 2, the third entry, is checked.
		int checkedItem = prefs.getIntOr("pref_mail_ref_min", 2);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.setting_refresh_time)
				.setSingleChoiceItems(R.array.func_refresh_time, checkedItem, new RefreshIntervalClickListener(this))
				.setNegativeButton(android.R.string.cancel, null);		
		dialog = alertDialogBuilder.create();
		dialog.show();
	}

	final void showPackageDialog() {
		String mailPackage = "";
		LinearLayout editLayout = (LinearLayout) View.inflate(this, R.layout.custom_dialog_edit, null); 
		
		mailPackage = prefs.getStringOr("pref_mail_package", "");
		
		EditText editText = (EditText) editLayout.findViewById(R.id.edtDialog);

		boolean testMode = false;
		if(prefs == null)
			prefs = new SettingsStore(this);

		testMode = prefs.getBoolean("pref_test_mode_en", false);

		// Test mode takes precedence and shows a fixed marker even when a package is stored;
		// otherwise an empty value leaves the field empty with only a hint.
		if(testMode)
			editText.setText("Test Mode On");
		else if (mailPackage.isEmpty())
			editText.setHint(R.string.setting_email_package_hint);
		else
			editText.setText(mailPackage);			

		// With everything selected, typing replaces the shown text instead of appending to it.
		editText.selectAll();
		// The watcher is added after the text is set, so the initial setText or setHint does not
		// reach it.
		editText.addTextChangedListener( new TestModeCodeWatcher(this, editText, testMode));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The save listener gets both the edit field and the package value read before the dialog
		// opened.
		builder.setTitle(R.string.setting_email_package)
				.setView(editLayout)
				.setPositiveButton(android.R.string.ok,
						new SaveMailPackageListener(this, editText, mailPackage))
				.setNegativeButton(android.R.string.cancel, null);
		dialog = builder.create();
		dialog.show();

		// Set after show, once the dialog has a window, so the keyboard opens together with the
		// dialog.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void showWarningDialog() {	
		int noti_alert_resid = 0;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			noti_alert_resid = R.string.setting_email_warn_accessibility_msg;
		else
			noti_alert_resid = R.string.setting_email_warn_notification_msg;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_alert_title)
				.setMessage(noti_alert_resid)
				.setPositiveButton("OK",  new DismissEmailDialogListener(this));
		dialog = builder.create();
		dialog.show();
	}
	
	public void dismissDialog() {
		if (dialog != null) {
			Logger.info("Email Setting", "dialogExitDissmiss");
			dialog.dismiss();
			// Clearing the reference makes a second call a no-op.
			dialog = null;
		}
	}	
}
