/*
 * Handler that forwards each message to SyncManager.handleTemplateMessage through a weak
 * reference, so the manager can still be collected. Once it is, messages are dropped.
 */
package com.valriza.watchdog.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SmsTemplateHandler extends Handler {
	private final WeakReference owner;

	SmsTemplateHandler(SyncManager owner) {
		this.owner = new WeakReference(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		SyncManager manager = (SyncManager) owner.get();
		if (manager != null)
			manager.handleTemplateMessage(msg);
	}
}
