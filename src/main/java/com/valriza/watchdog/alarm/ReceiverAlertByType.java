package com.valriza.watchdog.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valriza.watchdog.util.Logger;

/**
 * A calendar reminder fires (EVENT_REMINDER with calendar-alert type): the service reads the event
 * with AlarmText on message 1450.
 */
public class ReceiverAlertByType extends BroadcastReceiver {
    private static final String TAG = "ReceiverAlert2";

    private final Handler mHandler;

    public ReceiverAlertByType(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "reminder " + intent.getData());
        mHandler.obtainMessage(1450).sendToTarget();
    }
}
