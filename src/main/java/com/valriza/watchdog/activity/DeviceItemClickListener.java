/*
 * Handles a tap on a device row. While Bluetooth discovery is running it only shows a toast.
 * Otherwise it broadcasts command 64 with an empty value and reads the device address from the
 * row's summary text. If that address is non-empty, it broadcasts command 61 carrying the address.
 * All commands go out as APPCMD broadcasts limited to this app's package.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valriza.watchdog.R;
import com.valriza.watchdog.bt.BluetoothService;
import com.valriza.watchdog.util.Logger;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final ConnectionFragment fragment;

	DeviceItemClickListener(ConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.bluetoothAdapter.isDiscovering()) {
			Toast.makeText(fragment.context, R.string.toast_discovering_now, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent("com.valriza.watchdog.APPCMD");
			intent.setPackage(fragment.context.getPackageName());
			intent.putExtra("cmd", 64);
			intent.putExtra("val", "");
			fragment.context.sendBroadcast(intent);

			TextView bt_dev = (TextView) view.findViewById(R.id.iSummary);
			String address = bt_dev.getText().toString();

			Log.e("ConnectionFragment", "BT Address : " + address + " (" + address.length() + ")");
			// An empty summary text means there is no address, so only the command 64 broadcast
			// has been sent.
			if (address.length() > 0) {
				Logger.info("ConnectionFragment", "try to Connect " + address);
				Toast.makeText(fragment.context, R.string.toast_connecting, Toast.LENGTH_SHORT).show();
				// When the service state is 3, the address is not stored and the list is not
				// reloaded, but the command 61 broadcast is still sent.
				if (BluetoothService.getState() != 3) {
					BluetoothService.address = address;
					fragment.loadBondedDevices();
				}

				intent = new Intent("com.valriza.watchdog.APPCMD");
				intent.setPackage(fragment.context.getPackageName());
				intent.putExtra("cmd", 61);
				intent.putExtra("val", address);
				fragment.context.sendBroadcast(intent);
			}
		}
	}
}
