package com.valriza.watchdog.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Forwards each message to SettingEmailClient.handleVerifyMessage. The client is held only through
 * a WeakReference, so a queued message does not keep it alive, and messages that arrive after it
 * is collected are dropped.
 */
class SettingEmailClientHandler extends Handler {
		
	    private final WeakReference<SettingEmailClient> clientRef;

	    SettingEmailClientHandler(SettingEmailClient client) {
	        clientRef = new WeakReference<>(client);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	    	SettingEmailClient client = clientRef.get();
	        if (client != null) {
	        	client.handleVerifyMessage(msg);
	        }
	    }
	}
