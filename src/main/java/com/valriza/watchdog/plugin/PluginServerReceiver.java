/*
 * Receives broadcasts from plug-in clients and hands each one, keyed by its int cmd extra, to the
 * manager's serverHandler, so the work happens on that handler's thread. Commands 0 and 1 carry a
 * '|'-separated string that ServerHandler reads as name, package and state. Commands 10, 21, 22
 * and 31 carry Parcelable payloads, 23 and 30 carry an int, and 25 carries nothing. Broadcasts
 * with another action are only logged.
 */
package com.valriza.watchdog.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PluginServerReceiver extends BroadcastReceiver {

	private final String logTag = "PluginServerReceiver";

	/**
	 * Looked up lazily from the singleton on the first matching broadcast this receiver instance
	 * handles.
	 */
	private PluginServerManager mPluginManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		
		int cmd = -1;
		try {
			// A missing cmd gives -1, which lands in the default branch.
			cmd = intent.getIntExtra("cmd", -1);			
		} catch (Exception e) {
			Log.d(logTag, e.toString());
			cmd = -1;
		}
		Log.d(logTag, "Server / onReceive cmd:" + cmd); 

		if (action.equals("watchdog.plugin.toserver")) {
			if (mPluginManager == null) {
				mPluginManager = PluginServerManager.getInstance();
			}
		
			switch (cmd) {
			case 0: { // menu info
				// Limit 3 keeps any further '|' characters inside the third element instead of
				// splitting them off.
				String[] msg = intent.getStringExtra("val").split("\\|", 3);
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			case 1: { // change mode
				String[] msg = intent.getStringExtra("val").split("\\|", 3);
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			case 10: {
				PluginMsg msg = intent.getParcelableExtra("val");
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			case 21: {
				PluginActText msg = intent.getParcelableExtra("val");
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			case 22: {
				PluginActImg msg = intent.getParcelableExtra("val");
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			case 23: { // act update
				int msg = intent.getIntExtra("val", 0);
				// The value goes in arg1 with a null obj, and ServerHandler's case 23 does not
				// read it.
				mPluginManager.serverHandler.obtainMessage(cmd, msg, 0, null).sendToTarget();
			} break;
			
			case 25: {
				mPluginManager.serverHandler.obtainMessage(cmd).sendToTarget();
			} break;
			
			case 30: { // golf activation response
				int msg = intent.getIntExtra("val", -1);
				// Only a value of 1 is forwarded; any other value, including -1 for a missing
				// extra, is dropped.
				if(msg == 1) {
					mPluginManager.serverHandler.obtainMessage(cmd, msg, 0, null).sendToTarget();
				}
				
			} break;
			
			case 31: {
				PluginActGolfData msg = intent.getParcelableExtra("val");
				mPluginManager.serverHandler.obtainMessage(cmd, 0, 0, msg).sendToTarget();
			} break;
			
			default:
				Log.d(logTag, "Unhandle");
				break;

			}
		}
	}
}
