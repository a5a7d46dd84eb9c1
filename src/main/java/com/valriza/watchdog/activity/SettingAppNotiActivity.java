/*
 * Settings screen that shows a list of app entries and a button wired to OpenNotiSettingsListener.
 * The apps list is owned here: onCreate hands it to the adapter once. reloadApps, run on every
 * onResume, clears and refills that same list through AppInfoLoader, which also receives the
 * NotifyPackageStore, so the adapter always sees current data. Item clicks go to
 * AppNotiItemClickListener, which gets this activity and can update rows through setItemChecked. A
 * notice dialog is shown at creation, a one-shot timer task is scheduled three seconds later, and
 * a service-stop receiver stays registered from onCreate to onDestroy.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;

import java.util.ArrayList;
import java.util.Timer;

public class SettingAppNotiActivity extends com.actionbarsherlock.app.SherlockActivity  {
	private final boolean active = true;
	
	ActionBar actionBar = null;
	ListView appList = null;
	ArrayList apps = null;
	MultiTypeListAdapter appAdapter = null;
	AppInfoLoader appLoader = null;
	NotifyPackageStore notiChecker = null;
	AlertDialog alertDialog;	

	
	AdapterView.OnItemClickListener itemClickListener = new AppNotiItemClickListener(this);
	
	private final BroadcastReceiver stopReceiver = new ServiceStopReceiver(this);	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_noti);	

		// set the top bar
		ActionBar supportBar = getSupportActionBar();
		supportBar.setDisplayShowHomeEnabled(false);
		supportBar.setDisplayHomeAsUpEnabled(true);
		
		Button btnSetting = (Button) findViewById(R.id.btnNotiAccess);
		btnSetting.setOnClickListener(new OpenNotiSettingsListener(this));
		
		// Registered globally, as the service-stop broadcast is sent; onDestroy unregisters it.
		registerReceiver(stopReceiver, new IntentFilter(
				"com.valriza.watchdog.STOP_SERVICE"));
		
		// The adapter keeps a reference to this exact list instance, which is why reloadApps
		// refills it in place instead of assigning a new one.
		apps = new ArrayList();
		appAdapter = new MultiTypeListAdapter(this, apps);
		appList = (ListView) findViewById(R.id.lstApps);
		appList.setOnItemClickListener(itemClickListener);
		appList.setAdapter(appAdapter);

		appLoader = new AppInfoLoader(this);
		notiChecker = new NotifyPackageStore(this);
		
		String alertTitle = getResources().getText(R.string.setting_alert_title).toString();
		String alertMessage = getResources().getText(R.string.setting_notification_alert_msg).toString();

		alertDialog = new AlertDialog.Builder(this).setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton("OK",  new DismissNotiDialogListener(this))
                .show();
		// java.util.Timer runs DismissDialogTask once, after 3000 ms, on the Timer's own
		// background thread rather than the UI thread.
		Timer timer=new Timer();
		DismissDialogTask dlgTask =new DismissDialogTask(this);
		timer.schedule(dlgTask, 3000);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reloadApps();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
		unregisterReceiver(stopReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("Apps Noti",
				"onOptionsItemSelected item.getItemId()=" + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void reloadApps()
	{
		// Clearing first keeps repeated resumes from stacking duplicate rows, and
		// notifyDataSetChanged must come after the refill so the ListView redraws with the new
		// contents.
		apps.clear();
		appLoader.loadAppList(apps, notiChecker);
		appAdapter.notifyDataSetChanged();
	}

	/**
	 * pos must be a valid index into apps and the element there must be an AppEntry, or get or the
	 * cast throws. The entry is changed in place, so set only stores the same object back, and the
	 * adapter is not notified here.
	 */
	final void setItemChecked(int pos, boolean checked) {
		AppEntry e = (AppEntry) apps.get(pos);
		e.checked = checked;
		apps.set(pos, e);
	}	
}
