/*
 * Shows a toast for the delivery result of an emergency SMS. SmsSender reuses the same instance
 * for every sendEmergencySms call; it never unregisters itself and is removed only with the sent
 * receiver through unregisterEmergencyReceivers.
 */
package com.valriza.watchdog.smsmms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class EmergencyDeliveredReceiver extends BroadcastReceiver {
    final SmsSender sender;

    EmergencyDeliveredReceiver(SmsSender sender) {
        super();
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Result codes other than OK and CANCELED fall through with no toast.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(
                        sender.context,
                        "SMS delivered", Toast.LENGTH_SHORT)
                        .show();
                break;
            case Activity.RESULT_CANCELED:
                Toast.makeText(
                        sender.context,
                        "SMS not delivered",
                        Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }
}
