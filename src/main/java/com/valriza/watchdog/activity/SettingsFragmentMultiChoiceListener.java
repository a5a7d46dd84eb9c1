/*
 * Saves one alert toggle from the multi-choice dialog. Item index 0, 1 or 2 selects pref_call_en,
 * pref_sms_en or pref_alarm_en, the checked state is stored, and command 65 is broadcast with the
 * key through the fragment's context.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class SettingsFragmentMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		final SettingsFragment fragment;
		
		SettingsFragmentMultiChoiceListener(SettingsFragment fragment){
			this.fragment = fragment;
		}
		
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked){
        
            String pref = null;
            // which is the index of the tapped item. For example, ticking the second item stores
            // pref_sms_en = true.
            switch(which){
            case 0: pref = "pref_call_en"; break;
            case 1: pref = "pref_sms_en"; break;
            case 2: pref = "pref_alarm_en"; break;
            }
            // fragment.prefs is used without a null check, so it must already be set;
            // SettingsFragmentItemClickListener creates it on any row tap.
            fragment.prefs.putBoolean(pref, isChecked);
            
        	Log.e("SettingsFragment",pref+" = "+isChecked );    
        	
            // Notify the service of the changed preference
           Intent intentAlert = new Intent("com.valriza.watchdog.APPCMD");
           intentAlert.putExtra("cmd", 65);
           intentAlert.putExtra("val", pref);
           // The broadcast goes through fragment.context, since the fragment is not itself a
           // Context.
           fragment.context.sendBroadcast(intentAlert);             	              	
        }
	}
