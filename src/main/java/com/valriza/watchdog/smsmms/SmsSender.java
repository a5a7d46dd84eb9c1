package com.valriza.watchdog.smsmms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * Sends SMS through the default SmsManager and reports outcomes to the handler through the status
 * receivers.
 */
public class SmsSender {

    Handler handler = null;
    Context context = null;
    String phoneNumber = null;
    /**
     * phoneNumber and sequenceNumber hold the values of the latest sendEmergencySms call;
     * EmergencySentReceiver reads them when the sent result arrives, so a newer call overwrites
     * them first.
     */
    int sequenceNumber = 0;
    /** Numbers the sendSms calls, so each send's receivers hear only that send's broadcasts. */
    static int sendCount = 0;

    private BroadcastReceiver emergencySentReceiver;
    private BroadcastReceiver emergencyDeliveredReceiver;

    public SmsSender(Handler handler, Context context) {
        // The emergency receivers are built once and registered again on each emergency send.
        this.emergencySentReceiver = new EmergencySentReceiver(this);
        this.emergencyDeliveredReceiver = new EmergencyDeliveredReceiver(this);
        this.handler = handler;
        this.context = context;
    }

    public void sendSms(String phoneNumber, String msg) {

        // A null or empty message sends nothing, registers no receiver and posts nothing to the
        // handler.
        if (msg != null && !msg.equals("")) {
            // ---sends an SMS message to another device---
            String id = Integer.toString(++sendCount);

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("SMS_SENT" + id), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("SMS_DELIVERED" + id), 0);

            BroadcastReceiver deliveryReceiver = new DeliveryStatusReceiver(this);
            // ---when the SMS has been sent---
            context.registerReceiver(new SentStatusReceiver(this, deliveryReceiver),
                    new IntentFilter("SMS_SENT" + id));

            // ---when the SMS has been delivered---
            context.registerReceiver(deliveryReceiver,
                    new IntentFilter("SMS_DELIVERED" + id));

            // Receivers are registered before sending so neither broadcast arrives unheard; each
            // new pair removes itself after its first broadcast, or after a failed sent result,
            // which no delivery report follows.
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
        } else {
            Log.d("SendSMS", "sendSMS not sent. msg is null");
        }
    }

    public void sendEmergencySms(int nSequenceNumber, String phoneNumber, String msg) {

        // A null or empty message sends nothing and leaves the stored number and sequence number
        // unchanged.
        if (msg != null && !msg.equals("")) {
            // ---sends an SMS message to another device---
            Log.e("SendSMS", "Number : " + phoneNumber);

            this.phoneNumber = phoneNumber;
            this.sequenceNumber = nSequenceNumber;
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("EMERGENCY_SMS_SENT"), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("EMERGENCY_SMS_DELIVERED"), 0);

            // ---when the SMS has been sent---
            context.registerReceiver(emergencySentReceiver,
                    new IntentFilter("EMERGENCY_SMS_SENT"));

            // ---when the SMS has been delivered---
            context.registerReceiver(emergencyDeliveredReceiver,
                    new IntentFilter("EMERGENCY_SMS_DELIVERED"));

            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
        } else {
            Log.d("SendSMS", "sendSMS not sent. msg is null");
        }
    }

    /**
     * unregisterReceiver throws if either receiver is not registered, so call this only once after
     * each sendEmergencySms.
     */
    final void unregisterEmergencyReceivers() {
        context.unregisterReceiver(emergencySentReceiver);
        context.unregisterReceiver(emergencyDeliveredReceiver);
    }
}
