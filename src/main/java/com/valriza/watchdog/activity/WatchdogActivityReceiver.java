/*
 * Dispatches broadcasts for WatchdogFragmentActivity by action. A service-alive reply increments
 * serviceCount, a stop-service broadcast finishes the activity, and an option-menu change
 * invalidates its menu. A Bluetooth connection result stores connSt in watchConnected, then sends
 * command 1978 if connected or shows the emergency-cancel dialog if not. When discovery finishes,
 * it shows a toast, broadcasts command 64 and hides the progress indicator.
 */
package com.valriza.watchdog.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.util.Logger;

class WatchdogActivityReceiver extends BroadcastReceiver{
        final WatchdogFragmentActivity activity;

        WatchdogActivityReceiver(WatchdogFragmentActivity activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent){

            String intentAction = intent.getAction();

            // equals is called on the action itself, so every intent delivered here has to carry
            // an action. Branches are tested in order and only the first match runs.
            if (intentAction.equals("com.valriza.watchdog.ALIVE_SERVICE_RSPN")) {
                // Each reply adds one, so several responding services push the count above 1.
                activity.serviceCount++;
                Logger.info("WatchdogActivity","ReceiverCheckService Cnt:"+activity.serviceCount);

            } else if (intentAction.equals("com.valriza.watchdog.STOP_SERVICE")) {

                Logger.info("WatchdogActivity","ReceiverServiceStop");
                activity.finish();

            } else if(intentAction.equals("com.valriza.watchdog.OPTION_MENU_STATUS_CHANGE")){
                Log.i("WatchdogActivity", "Option Menu Status Changed");
                // This makes the framework rebuild the options menu so it reflects the changed
                // status.
                activity.invalidateOptionsMenu();

            } else if(intentAction.equals("com.valriza.watchdog.BT_CONN_RES")){
                // A missing connSt extra reads as false, which takes the disconnected branch and
                // shows the cancel dialog.
                activity.watchConnected = intent.getBooleanExtra("connSt", false);
                Log.e("WatchdogActivity", "Watchdog BT Connection : "+ activity.watchConnected);

                if(activity.watchConnected){
                    Intent cmdIntent = new Intent("com.valriza.watchdog.APPCMD");
                    cmdIntent.putExtra("cmd", 1978);
                    activity.sendBroadcast(cmdIntent);
                }else{
                    activity.showEmergencyCancelDialog();
                }
            } else if (intentAction.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                //discovery finished, hide the progress indicator
                Toast.makeText(activity.context, R.string.toast_discovering_finish, Toast.LENGTH_SHORT).show();
                Intent cmdIntent = new Intent("com.valriza.watchdog.APPCMD");
                cmdIntent.putExtra("cmd", 64);
    			cmdIntent.putExtra("val", "");
    			activity.sendBroadcast(cmdIntent);     
                // The indicator is hidden after the command is sent, and the toast appears before
                // either step.
                activity.setProgressBarIndeterminateVisibility(false);
            }

        }
    }
