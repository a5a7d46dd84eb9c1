/*
 * Click handler that opens the system location-source settings screen from SettingEmergencyMain.
 * FLAG_ACTIVITY_NEW_TASK makes that screen start in its own task.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.view.View;

class SettingEmergencyLocationClickListener implements View.OnClickListener {
	
	final SettingEmergencyMain main;
	
	SettingEmergencyLocationClickListener(SettingEmergencyMain main){
		this.main = main;
	}
	
    @Override
    public void onClick(View v) {
        Intent allowGPS = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        allowGPS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	main.startActivity(allowGPS);
    }
}
