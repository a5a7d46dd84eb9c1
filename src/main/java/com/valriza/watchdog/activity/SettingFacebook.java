/*
 * Shows the Facebook settings screen as two rows: an on/off row read from pref_facebook_en and a
 * refresh-interval row. A single Facebook client is kept in a static field and obtained only when
 * no earlier instance has set it. onResume rebuilds the rows so they reflect stored values, and
 * onPause closes the refresh chooser if it is open. logOut shows a spinner that cannot be
 * cancelled and hands the rest to a task that runs one second later on a Timer thread.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.session.FacebookClient;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 설정 > SNS 설정 > Facebook Activity
 *
 */
public class SettingFacebook extends SherlockActivity {
    ListView listView;
	MultiTypeListAdapter adapter;
	
	SettingsStore prefs;
    ProgressDialog progressDialog;
    ArrayList items;
	AlertDialog dialog;
    Context context;
	/**
	 * Static, so it is shared by every instance of this screen and outlives each one; it is
	 * created only when the first onCreate finds it null.
	 */
	static FacebookClient session = null;

    AdapterView.OnItemClickListener itemClickListener = new SettingFacebookItemClickListener(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Facebook Setting", "+++ onCreat +++");
        
        setContentView(R.layout.setting_list);
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
		// Keeps a reference to this activity itself.
		context = this;

        if (session == null) {
        	session = FacebookClient.getInstance(this);
        }
        prefs = new SettingsStore(this);
        items = new ArrayList();
        adapter = new MultiTypeListAdapter(this, items);
        
        listView = (ListView)findViewById(R.id.setting_list);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Facebook Setting", "+++ onResume +++");
        loadItems();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Facebook Setting", "+++ onPause +++");

        dismissDialog();
    }
    
    @Override 
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
    	boolean isConsumed = false;
    	Log.i("Facebook Setting", "onOptionsItemSelected item.getItemId()="+item.getItemId());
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
    
    private void loadItems()
    {
    	items.clear();
    	// Type 0 row carrying a checked state; it is read from pref_facebook_en on every resume
    	// and is false when the key was never stored.
    	items.add(new AppEntry(0, getString(R.string.setting_facebook), getString(R.string.setting_facebook_alert), prefs.getBoolean("pref_facebook_en", false), true));

    	// Type 1 row with no checked state; clicking it leads to showRefreshDialog.
    	items.add(new AppEntry(1, getString(R.string.setting_refresh_time), getString(R.string.setting_refresh_time_sub), true));
    	
        listView.setAdapter(adapter);
    }
            
    final void showRefreshDialog() 
    {
		// Preselected index of func_refresh_time; when nothing is stored it is 2, so the third
		// entry starts checked.
		int defValue = prefs.getIntOr("pref_facebook_ref_min", 2);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.setting_refresh_time).setSingleChoiceItems(R.array.func_refresh_time, defValue, new SettingFacebookRefreshListener(this)).setNegativeButton(android.R.string.cancel, null);
        dialog = dialogBuilder.create();
        dialog.show();
    }
    
	public void dismissDialog() 
	{
		// Unlike the emergency screen, this closes the dialog without checking isShowing, then
		// clears the field so a repeat call does nothing.
		if( dialog != null) {
			Logger.info("Facebook Setting", "dialogExitDissmiss");
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Nothing here closes progressDialog; the spinner stays up until the scheduled task, which
	 * receives this activity, acts.
	 */
	protected void logOut()
	{
        progressDialog = new ProgressDialog(this);		        

        progressDialog.setMessage("Log Out...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so Back cannot close the spinner while the log-out step is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();

        SettingFacebookDismissTask task = new SettingFacebookDismissTask(this);
		
		Timer timer = new Timer();
		// java.util.Timer runs the task once, 1000 ms from now, on the timer's own background
		// thread rather than the UI thread.
		timer.schedule(task,  1000);
	}
}
