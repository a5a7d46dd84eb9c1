package com.valriza.watchdog.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valriza.watchdog.util.Logger;

/**
 * A calendar reminder fires (EVENT_REMINDER with content: data): the service reads the event
 * with AlarmText on message 1450.
 */
public class ReceiverAlert extends BroadcastReceiver {
    private static final String TAG = "ReceiverAlert";

    private final Handler mHandler;

    public ReceiverAlert(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "reminder " + intent.getData());
        mHandler.obtainMessage(1450).sendToTarget();
    }
}
