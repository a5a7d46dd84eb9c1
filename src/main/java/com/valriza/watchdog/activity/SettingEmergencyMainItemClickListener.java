/*
 * Routes taps on the emergency settings list. Row 0 opens SettingEmergencyDial, row 1 asks
 * SettingEmergencyMain to show the tracking-time dialog, and any other position is ignored.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SettingEmergencyMainItemClickListener implements AdapterView.OnItemClickListener {
		final SettingEmergencyMain main;

		SettingEmergencyMainItemClickListener(SettingEmergencyMain main){
			this.main = main;
		}
		
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) 
        {
                Log.e("Emergency Setting", "position : "+position+", ID : "+id );

                // These cases depend on the order of rows in the list, so they have to change
                // whenever the rows are reordered.
                switch(position){
                    case 0:
                        Intent intent = new Intent(main, SettingEmergencyDial.class);
                        main.startActivity(intent);
                        break;
                    case 1:
                        main.showTrackingTimeDialog();
                        break;
                }
        }	
	}
