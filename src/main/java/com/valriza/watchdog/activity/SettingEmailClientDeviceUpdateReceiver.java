/*
 * When a DEVICE_UPDATE broadcast arrives, refreshes SettingEmailClient's connection mode from
 * pref_conn_dev_global and then rebuilds the server spinner to match. Any other action is ignored.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valriza.watchdog.app.SettingsStore;

class SettingEmailClientDeviceUpdateReceiver extends BroadcastReceiver{
		final SettingEmailClient client;
		
		SettingEmailClientDeviceUpdateReceiver(SettingEmailClient client){
			this.client = client;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {

	        String action = intent.getAction();       

	        if ("com.valriza.watchdog.DEVICE_UPDATE".contentEquals(action)) {
				// Creates the client's store on demand so the read below always has one to use.
				if(client.prefs == null){
					client.prefs = new SettingsStore(client);
				}		
		        // -1 is returned when the key has never been saved.
		        client.connMode = client.prefs.getIntOr("pref_conn_dev_global", -1);
				client.setupServerSpinner();
	        }
	    }
	}
