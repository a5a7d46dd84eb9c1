/*
 * Forwards the manager's current PluginActGolfData to the UI handler as message 1971 on a separate
 * thread, and skips the send while a call is active or the service is in emergency state.
 */
package com.valriza.watchdog.plugin;

import android.util.Log;

import com.valriza.watchdog.app.WatchdogService;

class GolfDataSender extends Thread {	
	final ServerHandler handler;

	GolfDataSender(ServerHandler handler) {
		super();
		this.handler = handler;
	}

	/**
	 * Unlike ActDataSender's check, this ignores whether an app is active and the ready flag.
	 */
	private boolean isServiceBusy() {
		return WatchdogService.mCallStatus == 1 || WatchdogService.emergencyState;
	}
	
	public void run() {
		try {
		
			if (!isServiceBusy()) {
				Log.d("PluginServerManager", "MSG_APP_PLUGIN_ACT_TEXT_SEND");					
				
				handler.manager.UIhandler.obtainMessage(1971, 0, 0, handler.manager.pluginActGolfData).sendToTarget();
				Thread.sleep(handler.manager.sendDelayMs);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
