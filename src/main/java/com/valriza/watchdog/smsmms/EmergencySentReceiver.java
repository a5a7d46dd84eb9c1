/*
 * Handles the sent result of an emergency SMS by showing a toast and posting follow-up messages to
 * the SmsSender's handler. On success it posts a PluginMsg describing the alert and then message
 * 1979 with arg1 0; on any other result it posts 1979 with arg1 1 after a longer delay. In both
 * cases it unregisters both emergency receivers, so each sendEmergencySms registration handles one
 * sent broadcast. It reads the phone number and sequence number from the sender when the broadcast
 * arrives, so they are those of the latest sendEmergencySms call.
 */
package com.valriza.watchdog.smsmms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.plugin.PluginMsg;

import java.text.SimpleDateFormat;

class EmergencySentReceiver extends BroadcastReceiver {
    final SmsSender sender;

    EmergencySentReceiver(SmsSender sender) {
        super();
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int result = getResultCode();
        switch (result) {
            case Activity.RESULT_OK:
                Log.d("SendSMS", "Short Message Sent OK");
                Toast.makeText(
                        sender.context,
                        R.string.sms_sent,
                        Toast.LENGTH_SHORT)
                        .show();

                long when = System.currentTimeMillis();
                // The pattern gives month/day and 24-hour time with no zero padding on month, day
                // or hour; for example, 5 March at 09:07 becomes 3/5 9:07.
                SimpleDateFormat sdfnow = new SimpleDateFormat("M/d H:mm");

                // Posted after 500 ms so the handler gets it before the 1000 ms message 1979
                // below.
                sender.handler.sendMessageDelayed(
                        sender.handler.obtainMessage(
                                1962,
                                0,
                                0,
                                new PluginMsg(
                                        sender.context.getString(R.string.emergency_info_title),
                                        sender.phoneNumber + "\n" + sdfnow.format(when) + "\n" + sender.context.getString(R.string.emergency_info_contents)
                                )
                        ),
                        500
                );

                sender.handler.sendMessageDelayed(
                        sender.handler.obtainMessage(
                                1979,
                                0,
                                sender.sequenceNumber
                        ),
                        1000
                );

                sender.unregisterEmergencyReceivers();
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

        // Catches every non-OK code, including codes the switch does not list and that therefore
        // showed no toast.
        if (result != Activity.RESULT_OK) {
            sender.handler.sendMessageDelayed(
                    sender.handler.obtainMessage(
                            1979,
                            1,
                            sender.sequenceNumber
                    ),
                    3000
            );

            sender.unregisterEmergencyReceivers();
        }


    }
}
