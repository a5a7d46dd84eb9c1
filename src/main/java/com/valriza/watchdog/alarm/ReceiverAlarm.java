package com.valriza.watchdog.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valriza.watchdog.util.DateFormatter;
import com.valriza.watchdog.util.Logger;

/**
 * An alarm of a clock app goes off: passes it to the service as a new alarm (message 1400,
 * arg1 16) with the text and the time, yyMMddHHmmss.
 */
public class ReceiverAlarm extends BroadcastReceiver {
    private static final String TAG = "ReceiverAlarm";

    private final Handler mHandler;

    public ReceiverAlarm(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "alarm " + intent.getAction());
        String[] alarm = {"Alarm", DateFormatter.currentTimestamp()};
        mHandler.obtainMessage(1400, 16, 0, alarm).sendToTarget();
    }
}
