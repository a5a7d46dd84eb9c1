/*
 * Lists every app named in WatchdogAccessService.monitoredPackages that is installed on the
 * device, each with an on/off state stored under its package name. If none is installed, a "no
 * list" text is shown instead. onCreate shows a setup notice and schedules a task to run three
 * seconds later on a Timer thread; onDestroy also closes that notice. onPause closes only
 * exitDialog, so the notice and the exit dialog have separate paths for closing. Row clicks and
 * the bottom button go to listener classes that are given this activity.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.app.WatchdogAccessService;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 설정 > 읽어주기 설정 Activity
 *
 */
public class SettingTalk extends SherlockActivity {

	ListView listView;
	MultiTypeListAdapter adapter;
    ArrayList items;
    
    Button bottomButton;
    TextView emptyView;
	/**
	 * Setup notice shown in onCreate; it is closed by onDestroy and is also within reach of the
	 * delayed task and the OK listener, both of which receive this activity.
	 */
	AlertDialog setupDialog;
	/**
	 * Closed and cleared by dismissDialog when the screen pauses.
	 */
	AlertDialog exitDialog;
	
	SettingsStore prefs = null;
    AdapterView.OnItemClickListener itemClickListener = new SettingTalkItemClickListener(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Talk Setting", "+++ onCreat +++");
        setContentView(R.layout.setting_list_with_bottom_btn);
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
		
        if(prefs == null)
        	prefs = new SettingsStore(this);
        
        items = new ArrayList();
        adapter = new MultiTypeListAdapter(this, items);
        
        listView = (ListView)findViewById(R.id.setting_list_with_btn);
        listView.setOnItemClickListener(itemClickListener);

        // The text is set once here; loadPackages only switches whether it is visible.
        emptyView = (TextView)findViewById(R.id.txtinfolist);
        emptyView.setText(R.string.talk_no_list);
        
        bottomButton = (Button)findViewById(R.id.btn_bottom);
        bottomButton.setText(R.string.setting_accessibility);
        bottomButton.setOnClickListener(new SettingTalkAccessibilityClickListener(this));

		String title = getResources().getText(R.string.setting_alert_title).toString();
		String msg = getResources().getText(R.string.setting_accessibility_alert_msg).toString();
		setupDialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("OK", new SettingTalkDismissListener(this))
		.show();

		SettingTalkDismissTask dismissTask = new SettingTalkDismissTask(this);
		Timer timer = new Timer();
		// The task runs once, 3000 ms after creation, on the Timer's background thread.
		timer.schedule(dismissTask, 3000);
		}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Talk Setting", "+++ onResume +++");
    	
        loadPackages();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Talk Setting", "+++ onPause +++");

        dismissDialog();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// the notice goes with the screen; the timer then finds it closed
    	setupDialog.dismiss();
    }
    
    @Override 
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
    	boolean isConsumed = false;
    	Log.i("Talk Setting", "onOptionsItemSelected item.getItemId()="+item.getItemId());
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
	        	finish();
	            isConsumed = true;
	            break;
			default:
				isConsumed = super.onOptionsItemSelected(item);
	            break;
		}
		return isConsumed;
    }
    
    private void loadPackages()
    {
    	PackageManager packageManager = getPackageManager();
        AppEntry entry;
        
        items.clear();
        // Rows follow the order of this array, with uninstalled names dropped from it.
        String[] packageList = WatchdogAccessService.monitoredPackages;
        for(int i = 0; i<packageList.length;i++)
        {
        	PackageInfo pack;
			try {
				// Flags 0 asks only for basic package info, which is enough to reach
				// applicationInfo for the icon and label.
				pack = packageManager.getPackageInfo(packageList[i], 0);
			} catch (PackageManager.NameNotFoundException e) {
				// skip packages that are not installed
				continue;
			}
        	// Type 2 row with icon, label and package name; the checked state is read from a key
        	// equal to the package name and is true when never stored, so a newly installed
        	// monitored app starts enabled.
        	entry = new AppEntry(2, pack.applicationInfo.loadIcon(packageManager), 
        			pack.applicationInfo.loadLabel(packageManager).toString(), pack.applicationInfo.packageName, 
        			prefs.getBoolean(packageList[i], true), true);
        	items.add(entry);
            Log.i("TAG", "application packageName : "+pack.applicationInfo.packageName);
        } 
        // For example, if none of the monitored packages is installed, every lookup throws, items
        // stays empty and the info text is shown over the empty list.
        if(items.isEmpty())
        	emptyView.setVisibility(View.VISIBLE);
        else
        	emptyView.setVisibility(View.GONE);
        
        listView.setAdapter(adapter);
    }
    
    /**
     * Changes only the in-memory row: it writes nothing to prefs and does not notify the adapter.
     * pos must be a valid index into items, or get throws IndexOutOfBoundsException.
     */
    final void setItemChecked(int pos, boolean value)
    {
    	AppEntry p = (AppEntry)items.get(pos); 
    	p.checked = value;
    	// Stores the same object back at the same position; the change was already made through p.
    	items.set(pos, p);
    }
    
	public void dismissDialog() 
	{
		if( exitDialog != null) {
			Logger.info("Talk Setting", "dialogExitDissmiss");
			exitDialog.dismiss();
			exitDialog = null;
		}
	}	
}
