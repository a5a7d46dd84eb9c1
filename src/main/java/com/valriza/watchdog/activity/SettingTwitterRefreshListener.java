/*
 * Handles a choice in the Twitter refresh dialog. It stores the chosen index under
 * pref_twitter_ref_min, broadcasts command 65 with that key, and then closes the dialog through
 * SettingTwitter.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class SettingTwitterRefreshListener implements DialogInterface.OnClickListener {

		final SettingTwitter twitter;
		
		SettingTwitterRefreshListener(SettingTwitter twitter){
			this.twitter = twitter;
		}
		
        @Override
        public void onClick(DialogInterface dialog, int which){

                //Store the value in preference
        	twitter.prefs.putInt("pref_twitter_ref_min", which);
        	// which is the zero-based index of the chosen item. For example, picking the second
        	// entry stores 1.
        	Log.e("Twitter Setting", "pref_twitter_ref_min"+" = "+which );
            // Notify the service of the changed preference
	        Intent intent = new Intent("com.valriza.watchdog.APPCMD");
	        intent.putExtra("cmd", 65);
	        intent.putExtra("val", "pref_twitter_ref_min");
	        twitter.sendBroadcast(intent);                	
        	// The dialog closes only after the save and the broadcast.
        	twitter.dismissDialog();
        }
	}
