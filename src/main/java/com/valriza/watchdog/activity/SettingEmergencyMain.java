/*
 * Shows the emergency settings screen: a two-row list, a bottom button, and a notice dialog that
 * opens as soon as the screen is created. onCreate builds the settings store, the empty list and
 * its adapter once. onResume refills the list on every return, so the rows are rebuilt from
 * scratch each time. The notice and the tracking-time chooser share one dialog field, and onPause
 * closes whichever was opened last. Row clicks, the bottom button and the notice's OK button are
 * each handled by a separate listener class that is given this activity.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

import java.util.ArrayList;

/**
 * 설정 > 긴급 구조 설정 Activity
 *
 */
public class SettingEmergencyMain extends SherlockActivity{

	ListView listView;
	MultiTypeListAdapter adapter;
	SettingsStore prefs;
    /**
     * Raw list shared with the adapter; loadItems clears and refills this same instance, so the
     * adapter never needs to be rebuilt.
     */
    ArrayList items;
    Button bottomButton;
    
	/**
	 * Holds only the most recently shown dialog; showTrackingTimeDialog overwrites the notice's
	 * reference, so only the newer dialog can be closed through dismissDialog.
	 */
	AlertDialog dialog;
	
    AdapterView.OnItemClickListener itemClickListener = new SettingEmergencyMainItemClickListener(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Emergency Setting", "+++ onCreat +++");
        setContentView(R.layout.setting_list_with_bottom_btn);
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

		prefs = new SettingsStore(this);        
        
        items = new ArrayList();
        adapter = new MultiTypeListAdapter(this, items);
        
        listView = (ListView)findViewById(R.id.setting_list_with_btn);
        listView.setOnItemClickListener(itemClickListener);
        
        bottomButton = (Button)findViewById(R.id.btn_bottom);
        bottomButton.setText(R.string.setting_location);
        bottomButton.setOnClickListener(new SettingEmergencyLocationClickListener(this));
        
		// Builder.show() both displays the dialog and returns it, so the notice is stored here and
		// onPause can close it.
		dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.emergency_notice_title)
		.setMessage(R.string.emergency_notice_msg)
		.setPositiveButton(android.R.string.ok, new SettingEmergencyMainDismissListener(this))
		.show();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Emergency Setting", "+++ onResume +++");
    	
        loadItems();	
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Emergency Setting", "+++ onPause +++");

        dismissDialog();
    }
   
    @Override 
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
    	boolean isConsumed = false;
    	Log.i("Emergency Setting", "onOptionsItemSelected item.getItemId()="+item.getItemId());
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
    	// Clearing first keeps repeated onResume calls from stacking duplicate rows.
    	items.clear();
		AppEntry entry = new AppEntry(1, getString(R.string.set_number_title), getString(R.string.set_number_subtitle), true);
        items.add(entry);
        
		entry = new AppEntry(1, getString(R.string.tracking_mode_title), getString(R.string.tracking_mode_subtitle), true);
        items.add(entry);
        
        // Setting the adapter again after refilling the list makes the ListView redraw from the
        // new contents.
        listView.setAdapter(adapter);
        
    }
    
    final void showTrackingTimeDialog() 
    {
    	// The stored value is the index of the preselected choice; when nothing is stored it is 0,
    	// so the first entry of func_tracking_time starts checked.
    	int defValue = prefs.getIntOr("pref_emergency_tracking_time", 0);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // A null cancel listener means Cancel just closes the dialog without changing the stored
        // value.
        dialogBuilder.setTitle(R.string.tracking_mode_title).setSingleChoiceItems(R.array.func_tracking_time, defValue, new SettingEmergencyTrackingTimeListener(this)).setNegativeButton(android.R.string.cancel, null);
        dialog = dialogBuilder.create();
        dialog.show();
    }
            
    public void dismissDialog() 
    {
		// The isShowing check skips dismiss on a dialog that is already closed, and the field is
		// cleared in every case, so a second call does nothing.
		if (dialog != null && dialog.isShowing()) 
			dialog.dismiss();
    	
		dialog = null;
	}
}
