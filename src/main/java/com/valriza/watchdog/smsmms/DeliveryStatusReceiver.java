/*
 * Reports the delivery result of one SMS from sendSms as a short toast, then unregisters itself so
 * it handles only that send's delivery broadcast; SentStatusReceiver unregisters it instead when
 * the send itself fails.
 */
package com.valriza.watchdog.smsmms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class DeliveryStatusReceiver extends BroadcastReceiver {
    final SmsSender sender;

    DeliveryStatusReceiver(SmsSender sender) {
        super();
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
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

        // Runs for every result code, so codes other than OK or CANCELED show no toast but still
        // end the registration.
        sender.context.unregisterReceiver(this);
    }
}
