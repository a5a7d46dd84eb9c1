/*
 * Handles the manager's delayed timer messages. Message 100 ends the 2-second app-list wait: it
 * broadcasts a list update, or starts an ActiveAppNotifier thread when the request was async.
 * Message 102, the golf check, leaves every field unchanged whether or not an app is active.
 */
package com.valriza.watchdog.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class TimeoutHandler extends Handler {
		
		final PluginServerManager manager;
		TimeoutHandler(PluginServerManager manager) {
			super();
			this.manager = manager;
		}		
		
		public void handleMessage(Message msg) {
			Log.d("PluginServerManager", "mHandler Cmd:" + msg.what);
			switch (msg.what) {			
			case 100: { // app list timeout
				Log.d("PluginServerManager", "SERVER_CMD_MENUINFO_TIMEOUT cnt:" + manager.mPluginAppList.size());
				
				if (!manager.mListRequested) {
					Intent intent = new Intent("com.valriza.watchdog.activity.plugin.LISTUPDATE");
					manager.context.sendBroadcast(intent);
				} else {
					 new Thread(new ActiveAppNotifier(this)).start();
				}
			} break;
			
			case 102: { // golf check
				if (manager.isActive()) {
				}
			}break;	
			
			
			default:
				Log.d("PluginServerManager", "mPluginHandlerUnhandle");
				break;
			}
		}
	}
