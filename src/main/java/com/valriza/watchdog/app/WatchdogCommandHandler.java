/*
 * Receives Android Handler messages and forwards each one to WatchdogService.dispatchSdcpMessage,
 * holding the service through a WeakReference so queued messages do not keep it reachable.
 */
package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WatchdogCommandHandler extends Handler {

    private final WeakReference serviceRef;

    WatchdogCommandHandler(WatchdogService service) {
        serviceRef = new WeakReference(service);
    }

    @Override
    public void handleMessage(Message message) {
        WatchdogService service = (WatchdogService) serviceRef.get();
        // Once the service has been collected, the message is dropped.
        if (service != null)
            WatchdogService.dispatchSdcpMessage(service, message);
    }
}
