/*
 * Dialog button handler that only dismisses its dialog; the SettingEmergencyDial it stores is not
 * touched in onClick.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;

class SettingEmergencyDialDismissListener implements DialogInterface.OnClickListener{
    final SettingEmergencyDial dial;

    SettingEmergencyDialDismissListener(SettingEmergencyDial dial){
        this.dial = dial;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }

}
