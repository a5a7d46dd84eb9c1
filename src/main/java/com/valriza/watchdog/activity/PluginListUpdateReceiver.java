/*
 * Refreshes the plugin list screen when a plugin list update broadcast arrives.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PluginListUpdateReceiver extends BroadcastReceiver {
	
	final PluginList list;
	
	PluginListUpdateReceiver( PluginList list ) {
		this.list = list;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Putting the constant first makes other or null actions simply not match.
		if ( "com.valriza.watchdog.activity.plugin.LISTUPDATE".equals(intent.getAction()) ) {
			list.refreshList();
		}
	
	}

}
