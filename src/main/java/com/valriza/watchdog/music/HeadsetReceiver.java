/*
 * Listens for headset plug broadcasts and posts message 1702 to the handler only when the state
 * goes from plugged (1) to unplugged (0).
 */
package com.valriza.watchdog.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class HeadsetReceiver extends BroadcastReceiver {

    private final String tag = "HeadsetReceiver";
    /**
     * Last plug state seen. It starts at 0, so an unplug broadcast that arrives before any plug
     * broadcast posts nothing.
     */
    private int headsetState = 0;
    private Handler handler;

    public HeadsetReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state;

        Log.d(tag, action);

        if (action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
            state = intent.getIntExtra("state", 0);

            Log.d(tag, "s:" + state + " m:" + intent.getIntExtra("microphone", 0));

            // Headset unplugged
            if (headsetState == 1 && state == 0) {
                handler.obtainMessage(1702).sendToTarget();
            }
            headsetState = state;
        }
    }
}
