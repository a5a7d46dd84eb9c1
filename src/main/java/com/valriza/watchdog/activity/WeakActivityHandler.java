/*
 * Handler that passes each message to the activity's handleMessage through a weak reference, so it
 * does not keep the activity alive, and drops the message once the activity is gone.
 */
package com.valriza.watchdog.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler {
	private final WeakReference<WatchdogFragmentActivity> activityRef;

	WeakActivityHandler(WatchdogFragmentActivity ref) {
		super();
		activityRef = new WeakReference<>(ref);
	}

	@Override
	public void handleMessage(Message msg) {
		WatchdogFragmentActivity activity = activityRef.get();
		if (activity != null) {
			activity.handleMessage(msg);
		}
	}
}
