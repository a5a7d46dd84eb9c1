package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.valriza.watchdog.util.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/*
 * ConnectThread BluetoothService.connect(device)로 시작된다. socket을 생성하고 
 * socket.connect() 를 수행한다. connect()가 실패하면 connectionFailed()를 호출한다.
 */
class ConnectThread extends Thread {
	/**
	 * Null if creating the socket failed. run() then exits without reporting anything.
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

			return;
		}
		// While discovery runs, run() ends without connecting or reporting, and state stays 2.
		if (!service.adapter.isDiscovering()) {

			Logger.info("BluetoothService", "*** ConnectThread run2");

			try {
				// Blocks until connected or failed. cancel() closing the socket from another
				// thread makes this throw, which also leads to connectionFailed() and state 0.
				socket.connect();
			} catch (IOException e) {

				long now = System.currentTimeMillis();
				SimpleDateFormat dayTime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

				Logger.info("BluetoothService", "*** ConnectThread run " + e);

				service.connectionFailed();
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
