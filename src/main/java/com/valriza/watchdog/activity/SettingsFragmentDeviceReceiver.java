/*
 * Reloads SettingsFragment's items whenever a DEVICE_UPDATE broadcast arrives. Every action
 * received is logged at debug level, and actions other than DEVICE_UPDATE are otherwise ignored.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

class SettingsFragmentDeviceReceiver extends BroadcastReceiver{
    final SettingsFragment fragment;
    
    SettingsFragmentDeviceReceiver( SettingsFragment fragment ){
    	this.fragment = fragment;
    }
    
    @Override
    public void onReceive( Context context, Intent intent ) {
        
        String intentAction = intent.getAction();
        Logger.debug("SettingsFragment", "discovery received intent: " + intentAction );
        if ( "com.valriza.watchdog.DEVICE_UPDATE".contentEquals(intentAction) ) {
        	// loadItems is called on each DEVICE_UPDATE, with no filtering by extras.
        	fragment.loadItems();           
        }
    }
}
