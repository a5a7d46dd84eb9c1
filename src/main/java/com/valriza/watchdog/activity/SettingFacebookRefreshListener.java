/*
 * Handles a choice in the Facebook refresh dialog. It stores the chosen index under
 * pref_facebook_ref_min, broadcasts command 65 with that key, and then closes the dialog through
 * SettingFacebook.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class SettingFacebookRefreshListener implements DialogInterface.OnClickListener {

		final SettingFacebook facebook;
		
		SettingFacebookRefreshListener(SettingFacebook facebook){
			this.facebook = facebook;
		}
		
        @Override
        public void onClick(DialogInterface dialog, int which){

                //Store the value in preference
        	facebook.prefs.putInt("pref_facebook_ref_min", which);
        	// which is the zero-based index of the chosen item. For example, picking the first
        	// entry stores 0.
        	Log.e("Facebook Setting", "pref_facebook_ref_min"+" = "+which );
            // Notify the service of the changed preference
	        Intent intent = new Intent("com.valriza.watchdog.APPCMD");
	        intent.putExtra("cmd", 65);
	        intent.putExtra("val", "pref_facebook_ref_min");
	        facebook.sendBroadcast(intent);                	
        	// The dialog closes only after the save and the broadcast.
        	facebook.dismissDialog();
        }
	}
