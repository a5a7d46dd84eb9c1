/*
 * Broadcast receiver that reloads the fragment's bonded device list when a DEVICE_UPDATE action
 * arrives; any other action is only logged.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valriza.watchdog.util.Logger;

class DeviceUpdateReceiver extends BroadcastReceiver {
	final ConnectionFragment fragment;

	DeviceUpdateReceiver(ConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("ConnectionFragment", "discovery received intent: " + action);
		// contentEquals compares characters, so only this exact action string triggers the reload.
		if ("com.valriza.watchdog.DEVICE_UPDATE".contentEquals(action)) {
			fragment.loadBondedDevices();
		}
	}
}
