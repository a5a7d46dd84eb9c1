/*
 * Handles a choice in the emergency tracking-time dialog. It stores the chosen index under
 * pref_emergency_tracking_time, broadcasts command 65 with that key, and then closes the dialog
 * through SettingEmergencyMain.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class SettingEmergencyTrackingTimeListener implements DialogInterface.OnClickListener {

        final SettingEmergencyMain main;

        SettingEmergencyTrackingTimeListener(SettingEmergencyMain main){
            this.main = main;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){

            //Store the value in preference
            main.prefs.putInt("pref_emergency_tracking_time", which);
            // which is the zero-based index of the chosen item, saved without conversion. For
            // example, picking the third entry stores 2, not a time amount.
            Log.e("Emergency Setting", "pref_emergency_tracking_time"+" = "+which );


            // Notify the service of the changed preference
            Intent intent = new Intent("com.valriza.watchdog.APPCMD");
            intent.putExtra("cmd", 65);
            intent.putExtra("val", "pref_emergency_tracking_time");
            main.sendBroadcast(intent);
            // The dialog is closed only after the value is saved and the broadcast is sent.
            main.dismissDialog();
        }
    }
