package com.valriza.watchdog.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its dialog; the stored SettingEmergencyMain reference
 * is not used in onClick.
 */
class SettingEmergencyMainDismissListener implements DialogInterface.OnClickListener{
        final SettingEmergencyMain main;

        SettingEmergencyMainDismissListener(SettingEmergencyMain main){
            this.main = main;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();
        }

    }
