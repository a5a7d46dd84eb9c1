/*
 * Forwards each message to PluginList.handleMessage and holds the activity weakly so pending
 * messages don't keep it alive; after it is collected, messages are dropped.
 */
package com.valriza.watchdog.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PluginListHandler extends Handler {
	
	private WeakReference<PluginList> listRef;
	
	PluginListHandler(PluginList list) {
		listRef = new WeakReference<>(list);
	}
	
	@Override
	public void handleMessage(Message msg) {
		PluginList list = this.listRef.get();
		if ( list != null )
			list.handleMessage(msg);
	}
	
}
