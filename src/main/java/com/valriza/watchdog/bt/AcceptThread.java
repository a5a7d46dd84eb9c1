/*
 * Opens an RFCOMM server socket under the service record "BTSW-100" and
 * BluetoothService.serviceUuid, then waits once on its own thread for an incoming connection. An
 * accepted socket goes to BluetoothService.connected() only while the service state is 1 or 2.
 * Failures go to the service handler: message 4 when no server socket was made, and message 101
 * when accept fails or no socket arrives. cancel() closes the server socket, so a blocked accept()
 * on the thread ends with an IOException.
 */
package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.valriza.watchdog.util.Logger;

import java.io.IOException;

/*
 * 블루투스 서버 소켓을 생성하고 accept()로 연결을 기다린다.
 */

class AcceptThread extends Thread {
	// The local server socket
	private final BluetoothServerSocket serverSocket;
	/**
	 * Shared owner whose adapter, handler and state this thread uses, and whose monitor it locks
	 * before reading state.
	 */
	final BluetoothService service;

	public AcceptThread(BluetoothService service) {

		this.service = service;

		Logger.info("BluetoothService", "*** AcceptThread");
		// Create a new listening server socket
		BluetoothServerSocket tmp = null;

		// Listens for incoming connection requests.
		try {
			tmp = service.adapter.listenUsingRfcommWithServiceRecord("BTSW-100", BluetoothService.serviceUuid);
		} catch (IOException e) {
		}
		serverSocket = tmp;

		// With a null server socket, message 4 is posted at once from the constructor, and run()
		// later skips accept and takes the delayed 101 path.
		if (serverSocket == null)
			service.handler.obtainMessage(4, -1, -1, null).sendToTarget();

	}

	@Override
	public void run() {

		Logger.info("BluetoothService", "*** AcceptThread run");
		setName("AcceptThread");

		BluetoothSocket socket = null;

		// Listen to the server socket
		try {
			if (serverSocket != null) {
				Logger.info("BluetoothService", "***Waiting to connect***");
				// Waits at most 5000 ms; a timeout or a close from cancel() throws IOException,
				// which posts message 101 at once.
				socket = serverSocket.accept(5000);
			}
		} catch (IOException e) {

			service.handler.obtainMessage(101, 0, 0, null).sendToTarget();
			return;
		}

		if (socket != null) {
			// Holding the service lock keeps the state check and connected() together against the
			// service's synchronized methods.
			synchronized (service) {
				switch (service.state) {
				case 1:
				case 2:
					service.connected(socket, socket.getRemoteDevice());
					break;
				case 0:
				case 3:
					// Either not ready or already connected: the accepted socket is closed.
					try {
						socket.close();
					} catch (IOException e) {
					}
					break;
				}
			}
		} else {
			Message msg = service.handler.obtainMessage();
			msg.what = 101;
			msg.arg1 = 0;
			// Same message 101 as a failed accept, but posted 5000 ms later.
			service.handler.sendMessageDelayed(msg, 5000);
		}

		Logger.info("BluetoothService", "mAcceptThread end");
	}

	public void cancel() {

		Logger.info("BluetoothService", "AcceptThread cancel");
		try {

			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}
}
