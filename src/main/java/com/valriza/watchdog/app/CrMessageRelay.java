package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CrMessageRelay extends Handler {
	private final WeakReference owner;

	CrMessageRelay(SdcpProtocol owner) {
		this.owner = new WeakReference(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		SdcpProtocol client = (SdcpProtocol) owner.get();
		if (client != null)
			client.handleMessage(msg);
	}
}
