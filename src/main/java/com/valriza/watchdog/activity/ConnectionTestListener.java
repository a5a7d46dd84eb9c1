/*
 * Dialog button handler that broadcasts an APPCMD intent with cmd 150 and val "1" through the
 * owning WatchdogFragmentActivity, whichever button was pressed.
 */
package com.valriza.watchdog.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ConnectionTestListener implements DialogInterface.OnClickListener{
        final WatchdogFragmentActivity activity;

        ConnectionTestListener(WatchdogFragmentActivity activity){
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){

            Intent intentCmd = new Intent("com.valriza.watchdog.APPCMD");
            intentCmd.putExtra("cmd", 150);
            // The value goes out as a String extra, not an int, because of Integer.toString.
            intentCmd.putExtra("val", Integer.toString(1));
            activity.sendBroadcast(intentCmd);
        }
    }
