package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothSocket;

import com.valriza.watchdog.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns the connected socket. It reads until state leaves 3 or the stream fails, and write() runs
 * on the caller's thread.
 */
class ConnectedThread extends Thread {
	private final BluetoothSocket socket;
	private final InputStream inStream;
	private final OutputStream outStream;
	final BluetoothService service;

	public ConnectedThread(BluetoothService service, BluetoothSocket socket) {

		this.service = service;
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the input and output streams, using temp objects because
		// member streams are final
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();

		} catch (IOException e) {
		}

		// Either stream may be null if getting it failed. cancel() handles that case.
		inStream = tmpIn;
		outStream = tmpOut;
	}

	@Override
	public void run() {
		Logger.info("BluetoothService", "*** ConnectedThread run");
		// Each read gets a fresh buffer, handed to the handler by reference. arg1 holds the byte
		// count, which is -1 at end of stream.
		int receivedByteCount = 0;

		do {
			byte[] buffer = new byte[1024];
			// Read from the InputStream
			try {
				receivedByteCount = inStream.read(buffer);

			} catch (IOException e) {
				// A read failure, including one caused by cancel(), sets connectionLost and ends
				// the thread without posting a message.
				service.connectionLost = true;
				return;
			}

			// Send the obtained bytes to the handler
			service.handler.obtainMessage(10, receivedByteCount, -1, buffer)
					.sendToTarget();

		} while (service.state == 3);

	}

	public void write(byte[] buffer, int nbytes) {

		if (service.connectionLost) {
		}

		try {

			// A failed write is dropped silently, and the caller gets no result.
			outStream.write(buffer, 0, nbytes);

		} catch (IOException socketClosed) {
		}
	}

	public void cancel() {

		// Closing the socket makes a blocked read() in run() throw, which ends that thread.
		try {
			if (outStream != null) {
				outStream.close();
			} else
				Logger.info("BluetoothService", "mmOutStream is closed ");

			if (inStream != null) {
				inStream.close();
			} else
				Logger.info("BluetoothService", "mmOutStream is closed ");

			if (socket != null) {
				Logger.info("BluetoothService", "socket is closed 3 ");
				socket.close();

			} else
				Logger.info("BluetoothService", "already socket is closed ");

		} catch (IOException e) {

		}
	}
}
