package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.valriza.watchdog.util.Logger;

import java.io.IOException;

/*
 * ConnectThread BluetoothService.connect(device)로 시작된다. socket을 생성하고 
 * socket.connect() 를 수행한다. connect()가 실패하면 connectionFailed()를 호출한다.
 */
class ConnectThread extends Thread {
	/**
	 * Null if creating the socket failed. run() then reports a failed connect.
	 */
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	final BluetoothService service;

	public ConnectThread(BluetoothService service, BluetoothDevice device) {
		this.service = service;
		Logger.info("BluetoothService", "*** ConnectThread ");
		this.device = device;

		BluetoothSocket tmp = null;

		try {
			tmp = device.createRfcommSocketToServiceRecord(BluetoothService.serviceUuid);
		} catch (IOException e) {
		}
		socket = tmp;
	}

	@Override
	public void run() {
		Logger.info("BluetoothService", "*** ConnectThread run1");

		setName("ConnectThread");

		if (socket == null) {
			service.connectionFailed();
			return;
		}
		// While discovery runs, run() closes the socket and reports a failed connect.
		if (!service.adapter.isDiscovering()) {

			Logger.info("BluetoothService", "*** ConnectThread run2");

			try {
				// Blocks until connected or failed. cancel() closing the socket from another
				// thread makes this throw; only the service's current attempt then reports
				// connectionFailed() and state 0, so a cancelled one leaves a newer try alone.
				socket.connect();
			} catch (IOException e) {

				Logger.info("BluetoothService", "*** ConnectThread run " + e);

				synchronized (service) {
					if (service.connectThread == this)
						service.connectionFailed();
				}
				return;
			}

			// Cleared under the service lock so a later connect() does not cancel a socket that is
			// now handed to ConnectedThread.
			synchronized (service) {
				service.connectThread = null;
			}
			// Do work to manage the connection (in a separate thread)
			Logger.info("BluetoothService", "*** ConnectThread run4");

			service.connected(socket, device);
		} else {
			cancel();
			service.connectionFailed();
		}
	}

	public void cancel() {

		if (socket != null) {
			try {
				Logger.info("BluetoothService", "socket is closed 1 ");
				socket.close();
			} catch (IOException e) {
			}
		} else {
			Logger.info("BluetoothService", "already socket is closed ");
		}
	}
}
