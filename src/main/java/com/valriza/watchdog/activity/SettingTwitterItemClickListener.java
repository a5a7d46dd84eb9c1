/*
 * Handles taps on the Twitter settings list by position. Row 0 toggles pref_twitter_en, saves it,
 * shows the auth dialog when the option becomes enabled, and broadcasts command 65 with the key.
 * Row 1 opens the refresh dialog, and any other position does nothing.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.valriza.watchdog.R;

class SettingTwitterItemClickListener implements AdapterView.OnItemClickListener {
		final SettingTwitter twitter;
		
		SettingTwitterItemClickListener(SettingTwitter twitter){
			this.twitter = twitter;
		}
		
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) 
        {
                Log.e("Twitter Setting", "position : "+position+", ID : "+id );
                // Only row 0 sets this flag, so only that row reaches the save-and-broadcast
                // block.
                int saveSetting = 0;
                String pref = null;
                
                switch(position){
                case 0: pref = "pref_twitter_en"; saveSetting = 1; break;
                case 1:
                	twitter.showRefreshDialog();
                	break;
                }
                if(saveSetting == 1){
                	CheckBox chkVal = (CheckBox) v.findViewById(R.id.chkVal); 
               		boolean isChecked = chkVal.isChecked();
           			// Inverts the box's state. For example, an unchecked box becomes checked and
           			// true is saved.
           			if(!isChecked){
           				isChecked = true;
           			}else{
           				isChecked = false;
           			}
           			chkVal.setChecked(isChecked);
           			twitter.prefs.putBoolean(pref, isChecked);
           			
           			// Only enabling asks for credentials; disabling just saves false and
           			// broadcasts.
           			if(pref.equals("pref_twitter_en") && isChecked){
           				twitter.showAuthDialog();
           			}
                	Log.e("Twitter Setting", pref+" = "+isChecked );    
           			
		            // Notify the service of the changed preference
		            Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		            // The broadcast is sent right after the auth dialog is shown, without waiting
		            // for a login.
		            intent.putExtra("cmd", 65);
		            intent.putExtra("val", pref);
		            twitter.sendBroadcast(intent);             			
                }
        }
	}
