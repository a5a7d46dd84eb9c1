package com.valriza.watchdog.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.valriza.watchdog.util.Logger;

/**
 * Passes the phone state broadcasts (RINGING / OFFHOOK / IDLE) to the service as message 1200,
 * arg1 = TelephonyManager call state, obj = the incoming number (null when there is none).
 */
public class ReceiverCall extends BroadcastReceiver {
    private static final String TAG = "ReceiverCall";

    /** Set by the service; also used for getCallState() and the telephony reflection. */
    public static TelephonyManager mTelephonyManager = null;
    /** Number of the last incoming call, for the watch's redial. */
    public static String mLastCallNumber = null;

    private final Handler mHandler;

    public ReceiverCall(Handler handler) {
        mHandler = handler;
    }

    /** Forgets the last incoming number; called when the service starts listening and when it stops. */
    public static void forgetLastCallNumber() {
        mLastCallNumber = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
            if (number != null && number.length() > 0) {
                mLastCallNumber = number;
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            return;
        }
        Logger.debug(TAG, "call state " + extraState + " / " + number);
        mHandler.obtainMessage(1200, state, -1, number).sendToTarget();
    }
}
