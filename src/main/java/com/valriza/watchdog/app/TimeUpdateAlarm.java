package com.valriza.watchdog.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

/**
 * The 12 hour alarm the service arms on each connect: asks the running service to send the time
 * to the watch (APPCMD 1210).
 */
public class TimeUpdateAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("WatchdogService", "TimeUpdateAlarm");
        Intent cmd = new Intent("com.valriza.watchdog.APPCMD");
        cmd.setPackage(context.getPackageName());
        cmd.putExtra("cmd", 1210);
        context.sendBroadcast(cmd);
    }
}
