/*
 * Processes client commands on the manager's handler thread, updating the app list and pending
 * queues and relaying payloads to the UI handler. Command 0 adds or refreshes an entry, 1 changes
 * an app's state and tracks the active index, and 21 and 22 queue text and images only while an
 * app is active. Command 23 starts an ActDataSender to flush those queues, 31 stores golf data and
 * starts a GolfDataSender, and 30 notifies the UI and schedules a golf check. The sender threads
 * read the same manager fields this handler writes.
 */
package com.valriza.watchdog.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ServerHandler extends Handler {
		final PluginServerManager manager;
		ServerHandler(PluginServerManager manager) {
			super();
			this.manager = manager;
		}
		
		public void handleMessage(Message msg) {
			Log.d("PluginServerManager", "mHandler Cmd:" + msg.what); 
			switch (msg.what) {
			case 0: {
				String[] appInfo = (String[])msg.obj;
				Log.d("PluginServerManager", "SERVER_CMD_MENUINFO " + appInfo[0] + " " + appInfo[1] + " " + appInfo[2]);
				int idx = manager.findAppIndex(appInfo);
				// A new name/package pair is appended; a known one only gets its state updated,
				// which can trigger PluginAppEntry's Activated handling.
				if (idx == -1) {
					Log.d("PluginServerManager", "- Add");
					manager.mPluginAppList.add(new PluginAppEntry(manager, appInfo[0], appInfo[1], appInfo[2]));
				} else {
					Log.d("PluginServerManager", "- Update found idx " + idx);
					((PluginAppEntry)manager.mPluginAppList.get(idx)).updateState(appInfo[2]);
				}
			}
			break;
			case 1: {
				String[] appInfo = (String[])msg.obj;
				Log.d("PluginServerManager", "SERVER_CMD_CHANGEMODE " + appInfo[0] + " " + appInfo[1] + " "+ appInfo[2]);
				
				int idx = manager.findAppIndex(appInfo);
				if (idx != -1) {
					Log.d("PluginServerManager", "- Update found idx " + idx);
					// Read before updateState so the transition from old to changed can be
					// detected.
					int old = ((PluginAppEntry)manager.mPluginAppList.get(idx)).getState();
					int changed = Integer.parseInt(appInfo[2]);
					((PluginAppEntry)manager.mPluginAppList.get(idx)).updateState(appInfo[2]);
					
					// Any update to 2 sets both active indices, even when already 2; leaving 2
					// clears them to -1; a change between 0 and 1 leaves them as they were.
					if (changed == 2) {
						manager.activeAppIdx = idx;
						manager.activeSubIdx = manager.findRealAppIndex(appInfo);
						Log.d("PluginServerManager", "Act/DisActivated App idx " + manager.activeAppIdx);
					} else if (old == 2 && changed != 2) {
						manager.activeAppIdx = -1;
						manager.activeSubIdx = -1;
						Log.d("PluginServerManager", "Act/DisActivated App idx " + manager.activeAppIdx);
					}
					
					// The list-update broadcast goes out only when the state really changed.
					if (old != changed) {
						Intent intent = new Intent("com.valriza.watchdog.activity.plugin.LISTUPDATE");
						manager.context.sendBroadcast(intent);
					}

				}
				
			}
			break;		

			
			case 10: {
				if (manager.UIhandler != null) {
					PluginMsg data = (PluginMsg) msg.obj;
					manager.UIhandler.obtainMessage(1962, 0, 0, data).sendToTarget();
				}
				
			}
			break;
			case 21: {
				// Items arriving while no app is active are dropped, not queued.
				if (manager.isActive()) {
					PluginActText data = (PluginActText) msg.obj;
					manager.pendingTexts.add(data);
				}
			}
			break;
			case 22: {
				if (manager.isActive()) {
					PluginActImg data = (PluginActImg) msg.obj;
					manager.pendingImages.add(data);
				}				
			}
			break;
			case 23: {
				if (manager.isActive()) {
					
					// The thread starts only when UIhandler is set; otherwise it is discarded and
					// the queued items stay for a later command 23.
					Thread pluginSendThread = new ActDataSender(this);
									
					if (manager.UIhandler != null) {
						// 전송 준비
						pluginSendThread.start();
					}
						
				}
				
			} break;	
			case 25: {
				if (manager.UIhandler != null) {
					// arg1 0 distinguishes this end message from ActDataSender's, which posts arg1
					// 1.
					manager.UIhandler.obtainMessage(1967, 0, 0).sendToTarget();
				}
			} break;
			
			case 30: {
				Log.e("PluginServerManager", "SERVER_CMD_GOLF_ACTRSPN isActive : " + manager.isActive());
				
				if (manager.UIhandler != null) {
					manager.UIhandler.obtainMessage(1970, 0, 0, 0).sendToTarget();
				}
				// Same 2000 ms delayed golf check that PluginAppEntry.updateState schedules.
				Message msg2 = manager.timerHandler.obtainMessage();
				msg2.what = manager.golfCheckCmd;
				manager.timerHandler.sendMessageDelayed(msg2, 2000);
			} break;
			case 31: {
				// The sender reads manager.pluginActGolfData when it runs, so a newer command 31
				// handled before then replaces what gets sent.
				manager.pluginActGolfData = (PluginActGolfData)msg.obj;
				Thread pluginSendThread = new GolfDataSender(this);
				if (manager.UIhandler != null) {
					// 전송 준비
					pluginSendThread.start();
				}
				
			} break;
			}
		}
	}
