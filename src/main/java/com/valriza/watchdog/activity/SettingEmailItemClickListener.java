/*
 * Handles taps on the email settings list by row position. Row 0 toggles the pref_mail_en
 * checkbox, saves the new state and broadcasts command 65 with the key. Row 1 opens
 * SettingEmailClient, and rows 2 and 3 open the refresh-time and package dialogs on SettingEmail.
 * Taps at any other position do nothing.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.valriza.watchdog.R;

class SettingEmailItemClickListener implements AdapterView.OnItemClickListener {
		final SettingEmail settingEmail;

		SettingEmailItemClickListener(SettingEmail settingEmail){
			this.settingEmail = settingEmail;
		}
		
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) 
        {
                Log.e("Email Setting", "position : "+position+", ID : "+id );
                // saveSetting works as a flag: only row 0 sets it to 1, so only that row reaches
                // the save-and-broadcast block below.
                int saveSetting = 0;
            	String pref = null;
                
                switch(position){
                case 0: pref = "pref_mail_en"; saveSetting = 1; break;
                case 1:
                	Intent intent = new Intent(settingEmail, SettingEmailClient.class);
                    settingEmail.startActivity(intent);
                	break;
                case 2:
                	settingEmail.showRefreshTimeDialog();
                	break;
                case 3:
                	settingEmail.showPackageDialog();
                	break;
                }

                // In this block pref is always "pref_mail_en", since only case 0 sets the flag.
                if(saveSetting == 1){
                	CheckBox chkVal = (CheckBox) v.findViewById(R.id.chkVal); 
               		boolean isChecked = chkVal.isChecked();
           			// Inverts the box's current state. For example, an unchecked box becomes
           			// checked and true is saved.
           			if(!isChecked){
           				isChecked = true;
           			}else{
           				isChecked = false;
           			}
           			chkVal.setChecked(isChecked);
           			
           			// The new, inverted state is what gets stored, so the preference and the
           			// checkbox agree.
           			settingEmail.prefs.putBoolean(pref, isChecked);
                	Log.e("Email Setting", pref+" = "+isChecked );    

		            // Notify the service of the changed preference
		            Intent intentEmail = new Intent("com.valriza.watchdog.APPCMD");
		            // Command 65 carries the preference key as a String in val. The Facebook,
		            // Twitter, emergency and settings-fragment listeners follow the same pattern.
		            intentEmail.putExtra("cmd", 65);
		            intentEmail.putExtra("val", pref);
		            settingEmail.sendBroadcast(intentEmail);                   
                }
        }	
	}
