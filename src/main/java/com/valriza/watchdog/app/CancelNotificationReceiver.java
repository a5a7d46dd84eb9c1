/*
 * Receives the app's cancel broadcast, reads pkg, tag and id from its extras and passes them to
 * the service's cancelNotification; other actions are ignored.
 */
package com.valriza.watchdog.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CancelNotificationReceiver extends BroadcastReceiver {
	final NotificationListenerService service;

	CancelNotificationReceiver(NotificationListenerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action doesn't throw.
		if ("com.valriza.notification.cancel".equals(intent.getAction())) {
			
			String pkg = intent.getStringExtra("pkg");
			String tag = intent.getStringExtra("tag");
			// A missing id extra becomes 0.
			int id = intent.getIntExtra("id", 0);
			
			Log.w("NotificationListener", "Cancel Package : " + pkg);
			Log.w("NotificationListener", "Cancel Tag : " + tag);
			Log.w("NotificationListener", "Cancel Id : " + id);
			
			service.cancelNotification(pkg, tag, id);
		}
	}
}
