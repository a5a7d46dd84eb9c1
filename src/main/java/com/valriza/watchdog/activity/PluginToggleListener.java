/*
 * Click handler for one plugin row's toggle that asks the service's plugin manager to switch that
 * plugin's client mode.
 */
package com.valriza.watchdog.activity;

import android.view.View;

import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.plugin.PluginAppEntry;

class PluginToggleListener implements View.OnClickListener {
	
	final PluginListAdapter adapter;
	final int position;
	
	PluginToggleListener( PluginListAdapter adapter, int position ) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View view) {
		PluginAppEntry entry = (PluginAppEntry) adapter.items.get(position);
		
		// State 0 requests mode 1, and any state of 1 or more requests mode 0; a negative state
		// sends nothing.
		if ( entry.getState() == 0 )
			WatchdogService.sPluginManager.sendClientMode(
					1, position);
		else if ( entry.getState() >= 1 )
			WatchdogService.sPluginManager.sendClientMode(
					0, position);
	}

}
