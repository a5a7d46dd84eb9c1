/*
 * Broadcast receiver that logs and then closes the app notification setting screen on any
 * broadcast it receives, without checking the intent action.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ServiceStopReceiver extends BroadcastReceiver {
	
	final SettingAppNotiActivity activity;
	
	ServiceStopReceiver( SettingAppNotiActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Apps Noti", "ReceiverServiceStop");
		activity.finish();
	}

}
