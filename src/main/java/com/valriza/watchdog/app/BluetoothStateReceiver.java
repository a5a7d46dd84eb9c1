/*
 * Broadcast receiver that tracks the Bluetooth adapter in the static
 * NotificationListenerService.bluetoothOn flag and starts the watchdog service when the adapter
 * turns on, or on the custom boot action if the adapter is already enabled.
 */
package com.valriza.watchdog.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothStateReceiver extends BroadcastReceiver {
	final NotificationListenerService service;
	
	BluetoothStateReceiver(NotificationListenerService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			Log.d("NotificationListener", "[Bluetooth] ACTION_STATE_CHANGED");
			// Only STATE_ON and STATE_TURNING_OFF act; other states, including a missing extra
			// read as ERROR, leave the flag unchanged.
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
			case BluetoothAdapter.STATE_ON: 
				Log.d("NotificationListener", "[Bluetooth] STATE_TURNING_ON");
				NotificationListenerService.bluetoothOn = true;
				service.startWatchdogService();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF: 
				Log.d("NotificationListener", "[Bluetooth] STATE_TURNING_OFF");
				NotificationListenerService.bluetoothOn = false;
				break;
			}
		} else if (intent.getAction().equals("watchdog.intent.action.boot")) {
			if (service.bluetoothAdapter.isEnabled()) {
				Log.d("NotificationListener", "restart watchdog app in booting");
				service.startWatchdogService();
			}
		}
	}
}
