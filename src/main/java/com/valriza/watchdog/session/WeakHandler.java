/*
 * Handler that reaches FacebookClient only through a WeakReference and passes each message to
 * processMessage. Once the client has been collected, messages are dropped.
 */
package com.valriza.watchdog.session;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {

    private final WeakReference clientRef;

    WeakHandler(FacebookClient client) {

        this.clientRef = new WeakReference(client);
    }

    @Override
    public void handleMessage(Message msg) {

        FacebookClient client = (FacebookClient) clientRef.get();
        if (client != null) {
            client.processMessage(msg);
        }
    }
}
