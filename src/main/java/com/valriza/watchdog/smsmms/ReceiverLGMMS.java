package com.valriza.watchdog.smsmms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valriza.watchdog.util.DateFormatter;

/**
 * Receives DATA_SMS_RECEIVED, with which LG U+ phones announce an MMS, and posts it to the handler
 * like a new SMS: 1300 with arg1 16 and {sender, "MMS", yyMMddHHmmss}.
 */
public class ReceiverLGMMS extends BroadcastReceiver {

    private Handler handler;

    public ReceiverLGMMS(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null || pdus.length == 0) {
            return;
        }

        // Fully qualified: app.SmsMessage is the watch packet of the same name.
        android.telephony.SmsMessage sms = android.telephony.SmsMessage.createFromPdu((byte[]) pdus[0]);
        String number = sms.getOriginatingAddress();
        Log.d("ReceiverLGMMS", "MMS from:" + number);

        String[] mmsData = new String[] { number, "MMS",
                DateFormatter.currentTimestamp() };
        handler.obtainMessage(1300, 16, -1, mmsData).sendToTarget();
    }
}
