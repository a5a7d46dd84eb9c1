/*
 * Holds one plug-in app as reported by a client: display name, package name and an integer state,
 * where 0, 1 and 2 are named Idle, Enabled and Activated. An update to state 2 also posts 1963 to
 * the UI and schedules a golf check on the manager's timer handler 2000 ms later.
 */
package com.valriza.watchdog.plugin;

import android.os.Message;

public class PluginAppEntry {
	
	final PluginServerManager manager;

	private String appName;
	String packageName;
	int state;

	public PluginAppEntry(PluginServerManager manager, String name, String pkgName, String state) {

		this.manager = manager;		
		// The state arrives as text, and Integer.parseInt throws NumberFormatException on a
		// non-numeric value.
		this.state = Integer.parseInt(state);
		this.appName = name;
		this.packageName = pkgName;
		
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void updateState(String state) {
		this.state = Integer.parseInt(state);

		if (this.state == 2) //활성화된 앱임.
		{
			manager.UIhandler.obtainMessage(1963, 1, 0, 0).sendToTarget();
			
			//스케쥴링 요청
			Message msg = manager.timerHandler.obtainMessage();
			msg.what = manager.golfCheckCmd;
			// Each update that sets state 2 queues its own delayed check message.
			manager.timerHandler.sendMessageDelayed(msg, 2000);
		}
	}

	public int getState() {
		return state;
	}

	public String getStateName() {
		String ret = "Idle";
		// Any state other than 0, 1 or 2 falls back to "Idle".
		switch (state) {
		case 0:
			ret = "Idle";
			break;
		case 1:
			ret = "Enabled";
			break;
		case 2:
			ret = "Activated";
			break;
		}
		return ret;
	}



}
