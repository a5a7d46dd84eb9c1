/*
 * Broadcast receiver that closes the search screen on any broadcast it gets, since it does not
 * check the action.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SearchFinishReceiver extends BroadcastReceiver {
	
	final SearchActivity activity;
	
	SearchFinishReceiver( SearchActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}

}
