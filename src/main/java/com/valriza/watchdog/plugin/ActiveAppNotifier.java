/*
 * Runs on its own thread so its one-second pauses don't block the timer handler. It posts 1959
 * with the list size to the list handler, then a 1960 message with the app name for each entry in
 * state 1 or above, then 1961 with how many were announced.
 */
package com.valriza.watchdog.plugin;

class ActiveAppNotifier implements Runnable {
	final TimeoutHandler handler;

	ActiveAppNotifier(TimeoutHandler handler) {
		this.handler = handler;
	}

	public void run() {
		int notify = 0;

		handler.manager.mListHandler.obtainMessage(1959, handler.manager.mPluginAppList.size(), 0, null).sendToTarget();

		try {
			for (int i = 0; i < handler.manager.mPluginAppList.size(); ++i) {
				if (((PluginAppEntry) handler.manager.mPluginAppList.get(i)).getState() >= 1) {					
					handler.manager.UIhandler.obtainMessage(1960, 0, 0, ((PluginAppEntry) handler.manager.mPluginAppList.get(i)).getAppName()).sendToTarget();
					notify++;
					Thread.sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.manager.mListHandler.obtainMessage(1961, notify, 0, null).sendToTarget();
	}
}
