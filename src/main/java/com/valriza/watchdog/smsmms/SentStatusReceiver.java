/*
 * Handles the sent result of one SMS from sendSms. It shows a toast on success or on one of four
 * listed failures, forwards the raw result code to the sender's handler as arg1 of message 1930,
 * and then unregisters itself, plus the paired delivery receiver when the send failed.
 */
package com.valriza.watchdog.smsmms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.valriza.watchdog.R;

class SentStatusReceiver extends BroadcastReceiver {
    final SmsSender sender;
    /**
     * The DeliveryStatusReceiver that the same sendSms call registered for the matching
     * SMS_DELIVERED id; kept only so it can be unregistered here.
     */
    final BroadcastReceiver deliveryReceiver;

    SentStatusReceiver(SmsSender sender, BroadcastReceiver deliveryReceiver) {
        super();
        this.sender = sender;
        this.deliveryReceiver = deliveryReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(
                        sender.context,
                        R.string.sms_sent,
                        Toast.LENGTH_SHORT)
                        .show();
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            case SmsManager.RESULT_ERROR_NULL_PDU:
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(
                        sender.context,
                        R.string.sms_sent_fail,
                        Toast.LENGTH_SHORT)
                        .show();
                break;
        }
        // Sent for every result, including codes the switch ignores, so the handler sees each
        // outcome even when no toast was shown.
        sender.handler.obtainMessage(
                1930,
                getResultCode(),
                0,
                null
        ).sendToTarget();

        // Removes itself so each sendSms registration handles exactly one broadcast; a failed send
        // gets no delivery report, so its delivery receiver goes too.
        sender.context.unregisterReceiver(this);
        if (getResultCode() != Activity.RESULT_OK) {
            sender.context.unregisterReceiver(deliveryReceiver);
        }
    }
}
