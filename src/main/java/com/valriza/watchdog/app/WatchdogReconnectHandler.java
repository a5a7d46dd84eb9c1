/*
 * Hands each Android Handler message to WatchdogService.dispatchReconnectMessage, holding the
 * service only through a WeakReference so pending messages do not keep it reachable.
 */
package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WatchdogReconnectHandler extends Handler {

    private final WeakReference serviceRef;

    WatchdogReconnectHandler(WatchdogService service) {
        serviceRef = new WeakReference(service);
    }

    @Override
    public void handleMessage(Message message) {
        WatchdogService service = (WatchdogService) serviceRef.get();
        // Once the service has been collected, the message is discarded.
        if (service != null)
            WatchdogService.dispatchReconnectMessage(service, message);
    }
}
