/*
 * Turns Bluetooth adapter and device broadcasts into messages on the given handler. When the
 * adapter turns off, it broadcasts STOP_SERVICE and an APPCMD intent with cmd 110; when the
 * adapter comes on, it posts message 4. For devices whose name contains "BTSW-100", bond changes
 * post 7, 5 or 6, and ACL connect or disconnect posts 3 or 4. An ACL connect also zeroes
 * WatchdogService.mReceivedPacketCount and restarts a 60-second delayed message 100. Other events
 * for such devices are only logged.
 */
package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.util.Logger;

public class ReceiverBt extends BroadcastReceiver {
	private Handler handler;

	public ReceiverBt(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Null for adapter-wide actions, which carry no device.
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// Adapter-off and adapter-on handling sit before the device checks because
		// ACTION_STATE_CHANGED carries no EXTRA_DEVICE, so the null-device return below would
		// otherwise skip it. It is suppressed while WatchdogService.mIsBTDisablePending is set.
		if (!WatchdogService.mIsBTDisablePending && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

			if (state == BluetoothAdapter.STATE_TURNING_OFF) {

				context.sendBroadcast(new Intent("com.valriza.watchdog.STOP_SERVICE"));
				Intent sendIntent = new Intent("com.valriza.watchdog.APPCMD");
				sendIntent.putExtra("cmd", 110);
				context.sendBroadcast(sendIntent);
			} else if (state == BluetoothAdapter.STATE_ON) {
				// For a plain adapter-on broadcast the device is null, so message 4 carries a null
				// object.
				handler.obtainMessage(4, -1, -1, device).sendToTarget();
			}
		}
		// Adapter broadcasts without a device end here, after the handling above.
		if (device == null) {
			Logger.debug("ReceiverBt", "device is null");
			return;
		} else if (device.getName() == null) {
			Logger.debug("ReceiverBt", "device name is null");
			return;
		} else {
			Logger.debug("ReceiverBt", "device name:" + device.getName());
		}

		if (!device.getName().contains("BTSW-100")) {
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			}
		} else {
			// Reached only when a state-change intent also names a "BTSW-100" device; turning off
			// then sends cmd 110 but not STOP_SERVICE.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				Logger.info("ReceiverBt", "********ACTION_STATE_CHANGED********");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				switch (state) {
				case BluetoothAdapter.STATE_TURNING_OFF:
					if (WatchdogService.mIsBTDisablePending)
						break;
					Intent sendIntent = new Intent("com.valriza.watchdog.APPCMD");
					sendIntent.putExtra("cmd", 110);
					context.sendBroadcast(sendIntent);
					Logger.info("ReceiverBt", "case STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					Logger.info("ReceiverBt", "case BluetoothAdapter.STATE_ON");
					handler.obtainMessage(4, -1, -1, device).sendToTarget();
					break;
				default:
					break;
				}
			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				Logger.info("ReceiverBt", "********ACTION_BOND_STATE_CHANGED********");
				switch (state) {
				case BluetoothDevice.BOND_NONE:
					handler.obtainMessage(7, -1, -1, device).sendToTarget();
					Logger.info("ReceiverBt", "BOND_NONE");
					break;
				case BluetoothDevice.BOND_BONDING:
					handler.obtainMessage(5, -1, -1, device).sendToTarget();
					Logger.info("ReceiverBt", "BOND_BONDING");
					break;
				// Falling into default only breaks, so this acts like a plain break.
				case BluetoothDevice.BOND_BONDED:
					handler.obtainMessage(6, -1, -1, device).sendToTarget();
					Logger.info("ReceiverBt", "BOND_BONDED");
				default:
					break;
				}
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Logger.info("ReceiverBt", "***ACTION_ACL_CONNECTED***" + device);
				synchronized (this) {
					WatchdogService.mReceivedPacketCount = 0;
					// Removing pending 100 first keeps at most one in the queue, due 60000 ms
					// after the latest connect.
					handler.removeMessages(100);
					Message msg = handler.obtainMessage();
					msg.what = 100;
					handler.sendMessageDelayed(msg, 60000);
					handler.obtainMessage(3, -1, -1, device)
							.sendToTarget();
				}
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Logger.info("ReceiverBt", "***ACTION_ACL_DISCONNECTED***" + device);
				synchronized (this) {

					// Uses the same message 4 as adapter-on, with the disconnected device
					// attached.
					handler.obtainMessage(4, -1, -1, device).sendToTarget();
				}
			} else {
				Logger.debug("ReceiverBt", "********OTHER ACTION_ACL_EVENT********");
				Logger.debug("ReceiverBt", action);
			}
		}
	}
}
