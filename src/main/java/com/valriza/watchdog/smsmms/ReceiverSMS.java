package com.valriza.watchdog.smsmms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valriza.watchdog.util.DateFormatter;

import java.util.Arrays;
import java.util.Date;

/**
 * Receives SMS_RECEIVED and posts each new message to the handler as 1300 with arg1 16 and
 * {number, body, yyMMddHHmmss}. The parts of a long message are joined into one body, and the date
 * is the service centre time stamp of the message.
 */
public class ReceiverSMS extends BroadcastReceiver {

    /**
     * {number, body, date} of the last message posted. SyncManager.restore seeds it with the newest
     * SMS of the history, so a message delivered a second time, also after a restart, is skipped.
     */
    public static String[] recentData = new String[3];

    private Handler handler;

    public ReceiverSMS(Handler handler) {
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

        String number = null;
        StringBuilder body = new StringBuilder();
        long when = 0;
        for (Object pdu : pdus) {
            // Fully qualified: app.SmsMessage is the watch packet of the same name.
            android.telephony.SmsMessage sms = android.telephony.SmsMessage.createFromPdu((byte[]) pdu);
            number = sms.getOriginatingAddress();
            body.append(sms.getMessageBody());
            when = sms.getTimestampMillis();
        }

        String[] smsData = new String[] { number, body.toString(),
                DateFormatter.format(new Date(when), "yyMMddHHmmss") };
        if (Arrays.equals(smsData, recentData)) {
            Log.d("ReceiverSMS", "Same SMS received again. Skip");
            return;
        }
        recentData = smsData.clone();
        handler.obtainMessage(1300, 16, -1, smsData).sendToTarget();
    }
}
