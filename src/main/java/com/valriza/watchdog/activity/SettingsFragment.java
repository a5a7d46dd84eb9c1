/*
 * Builds the top-level settings list inside a fragment: one row for each settings area. Some rows
 * are enabled according to a stored global mode, and a plugin row is added only when that mode is
 * 0. The view is inflated in onCreateView and wired up in onActivityCreated, which also registers
 * a receiver for com.valriza.watchdog.DEVICE_UPDATE on the activity's base context. onDestroyView
 * unregisters that receiver, so the two calls must stay paired on the same context.
 * showAlertDialog opens a three-item multi-choice dialog seeded from the call, SMS and alarm
 * flags.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

import java.util.ArrayList;

public class SettingsFragment extends SherlockFragment{
	
	/**
	 * -1 is the value used when pref_conn_dev_global was never stored, and it is refreshed on each
	 * loadItems.
	 */
	int globalMode = -1;
	MultiTypeListAdapter adapter;
    ArrayList items;
    View view;
    ListView listView;
    /**
     * Base context of the host activity; it serves for the store, the adapter and receiver
     * registration, and unregistering must use this same object.
     */
    Context context = null;
    SettingsStore prefs;
    AlertDialog dialog;
    
    AdapterView.OnItemClickListener itemClickListener = new SettingsFragmentItemClickListener(this);
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("SettingsFragment", "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SettingsFragment", "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("SettingsFragment", "onCreateView");
		
		// attachToRoot is false because the fragment system attaches the returned view to
		// container itself.
		view =  inflater.inflate(R.layout.setting_list, container, false);
		
		return view;
	}
	
	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Log.d("SettingsFragment", "onViewCreated"); 
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("SettingsFragment", "onActivityCreated"); 
		
		// Relies on the view field saved in onCreateView, which runs before onActivityCreated.
		listView = (ListView)view.findViewById(R.id.setting_list);
		context = getActivity().getBaseContext();

        prefs = new SettingsStore(context);
		
		setupAdapter();

		loadItems();
		
        // Registered each time onActivityCreated runs; the unregister in onDestroyView balances
        // it.
        context.registerReceiver(deviceUpdateReceiver, new IntentFilter("com.valriza.watchdog.DEVICE_UPDATE"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("SettingsFragment", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("SettingsFragment", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("SettingsFragment", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("SettingsFragment", "onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("SettingsFragment", "onDestroyView");
		context.unregisterReceiver(deviceUpdateReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("SettingsFragment", "onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("SettingsFragment", "onDetach");
	}
	
	
	/**
	 * Creates the list and adapter only if they do not exist yet, so a recreated view reuses them,
	 * while the click listener is attached to whichever ListView is current.
	 */
	public void setupAdapter()
	{
        if( items == null)
        	items = new ArrayList();
        
		if( adapter == null)
			adapter = new MultiTypeListAdapter(context, items);
        
        listView.setOnItemClickListener(itemClickListener);
	}
    
	/**
	 * Receives this fragment so that device-update broadcasts can act on it.
	 */
	private final BroadcastReceiver deviceUpdateReceiver = new SettingsFragmentDeviceReceiver(this);
	
	final void showAlertDialog() 
	{
        // Order matters: setMultiChoiceItems pairs these flags by index with the entries of
        // func_alert (call, SMS, alarm), and each flag is true when never stored.
        boolean[] checkedItems = {prefs.getBoolean("pref_call_en", true), prefs.getBoolean("pref_sms_en", true), prefs.getBoolean("pref_alarm_en", true)};
	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
	        dialogBuilder.setTitle(R.string.setting_alert).setMultiChoiceItems(R.array.func_alert, checkedItems, new SettingsFragmentMultiChoiceListener(this)).setPositiveButton(R.string.dialog_close, new SettingsFragmentDialogClickListener(this));
	
	        dialog = dialogBuilder.create();
	        dialog.show();
	}
	
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
    public void loadItems()
	{
    	items.clear();
    	
    	// Creates the store here if it is still missing, using whatever context is set at the
    	// time.
    	if(prefs==null)
    		prefs = new SettingsStore(context);
    	
    	globalMode = prefs.getIntOr("pref_conn_dev_global", -1);
    	
		items.add(new AppEntry(1, getString(R.string.setting_emergency), getString(R.string.setting_emergency_sub), true));

		items.add(new AppEntry(1, getString(R.string.setting_alert), getString(R.string.setting_alert_sub), true));

    	items.add(new AppEntry(1, getString(R.string.setting_twitter), getString(R.string.setting_twitter_sub), true));
		
    	items.add(new AppEntry(1, getString(R.string.setting_facebook), getString(R.string.setting_facebook_sub), true));

    	// The condition is true for any mode of 0 or more; for example, -1 (unset) disables the
    	// email row and 2 enables it.
    	items.add(new AppEntry(1, getString(R.string.setting_email), getString(R.string.setting_email_sub), (globalMode == 0) || (globalMode > -1)? true : false));

    	items.add(new AppEntry(1, getString(R.string.setting_talk), getString(R.string.setting_talk_sub), (globalMode == 0) || (globalMode > -1)? true : false));
    	
    	items.add(new AppEntry(1, getString(R.string.setting_worldclock), getString(R.string.setting_worldclock_sub), true));
		
    	items.add(new AppEntry(1, getString(R.string.setting_smsreply), getString(R.string.setting_smsreply_sub), true));
    	
    	Log.e("SettingsFragment", "[Global] iGSettings : " + globalMode);
    	// Only an exact mode of 0 adds the plugin row, which then comes last, after SMS reply.
    	if( globalMode == 0)
    	{			
    		items.add(new AppEntry(1, getString(R.string.setting_plugin), getString(R.string.setting_plugin_sub), true));
    	}

        // Setting the adapter again makes the list redraw from the refilled items.
        listView.setAdapter(adapter);
    }
}
