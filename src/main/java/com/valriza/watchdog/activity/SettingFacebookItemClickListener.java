/*
 * Handles taps on the Facebook settings list. Row 0 toggles pref_facebook_en. Enabling it logs the
 * shared SettingFacebook.session on only when Wi-Fi or mobile data is connected; otherwise it
 * shows an error toast and returns early. Disabling it logs the session off and logs the activity
 * out. Unless the flow returned early, command 65 is then broadcast with the key. Row 1 opens the
 * refresh dialog.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.util.DataVerifier;

class  SettingFacebookItemClickListener implements AdapterView.OnItemClickListener {
		final SettingFacebook facebook;
		
		SettingFacebookItemClickListener(SettingFacebook facebook){
			this.facebook = facebook;
		}
		
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) 
        {
                Log.e("Facebook Setting", "position : "+position+", ID : "+id );
                // Only row 0 sets this flag, so only that row reaches the block below.
                int saveSetting = 0;
                switch(position){
                case 0: // Enable Facebook Service
                	saveSetting = 1;
                	break;
                case 1:
                	facebook.showRefreshDialog();
                	break;
                }
                if(saveSetting == 1){
                	CheckBox chkVal = (CheckBox) v.findViewById(R.id.chkVal); 
               		boolean isChecked = chkVal.isChecked();
           			// Inverts the box's state. For example, a checked box becomes unchecked and
           			// false is saved.
           			if(!isChecked){
           				isChecked = true;
           			}else{
           				isChecked = false;
           			}
           			chkVal.setChecked(isChecked);
           			String pref = null;
           			// Only position 0 gets here, so pref is always "pref_facebook_en" in this
           			// block.
           			switch(position){
           			case 0: pref = "pref_facebook_en"; break;
           			}
           			
           			// The new state is written before the network check, so it stays stored even
           			// when the enable path returns early below.
           			facebook.prefs.putBoolean(pref, isChecked);

           			if(pref.equals("pref_facebook_en")){
           				if(isChecked){// Enable
           					// Either kind of network counts; logon is attempted only when one of
           					// them is connected.
           					if(DataVerifier.isWifiConnected(facebook.context) || DataVerifier.isMobileConnected(facebook.context)){
           						SettingFacebook.session.logOn(facebook.context);
           					}else{
           						Toast.makeText(facebook.context, R.string.facebook_net_err, Toast.LENGTH_SHORT).show();
           						// Returning here also skips the log line and the service
           						// broadcast.
           						return;
           					}
           				}else{
           					// Turning the option off logs off the shared session and then clears
           					// the activity's own login state.
           					SettingFacebook.session.logOff(facebook.context);
           					facebook.logOut();
           				}
           			}
           			
                	Log.e("Facebook Setting", pref+" = "+isChecked );    

		            // Notify the service of the changed preference
		            Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		            intent.putExtra("cmd", 65);
		            intent.putExtra("val", pref);
		            facebook.sendBroadcast(intent);         		
                }
        }	
	}
