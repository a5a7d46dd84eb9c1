/*
 * Handler that passes each message to its SdcpProtocol through a weak reference, so it does not
 * keep the protocol alive. Once the protocol is collected, its messages are dropped.
 */
package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SdcpMessageRelay extends Handler {
	private final WeakReference owner;

	SdcpMessageRelay(SdcpProtocol owner) {
		this.owner = new WeakReference(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		SdcpProtocol client = (SdcpProtocol) owner.get();
		if (client != null)
			client.handleMessage(msg);
	}
}
