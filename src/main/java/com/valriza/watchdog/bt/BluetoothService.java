/*
 * Holds the Bluetooth link state and swaps its worker threads: listen() starts an AcceptThread,
 * connect() starts a ConnectThread, and connected() starts a ConnectedThread for a peer named with
 * "BTSW-100". state is a static int (0 none, 1 listening, 2 connecting, 3 connected). setState()
 * also posts message 13 with the new value to the handler. Most methods synchronize on the
 * instance, and the threads lock the same object before reading state or clearing connectThread.
 * state, connectedThread and address are static, so every instance shares them.
 */
package com.valriza.watchdog.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/*
 * 블루투스 스타트는 여기서 이뤄진다. AcceptThread 가 accept()를 수행한상태로 블루투스 연결을 기다린다.
 */

public class BluetoothService {
	// Member fields
	final BluetoothAdapter adapter;
	/**
	 * Receives every status message from this class and its threads: 13 on state change, 4, 101
	 * and 30 for listen problems, and 10 for received data.
	 */
	final Handler handler;
	private AcceptThread acceptThread;
	ConnectThread connectThread;

	/**
	 * Used both for the server record in AcceptThread and for the client socket in ConnectThread.
	 */
	static final UUID serviceUuid = UUID.fromString("0000FFFF-0000-1000-8000-00805F9B34FB");
	// 0: none, 1: listening, 2: connecting, 3: connected
	public static int state;
	public static ConnectedThread connectedThread = null;
	/**
	 * Set true by ConnectedThread when a read throws, and cleared again in connected().
	 */
	boolean connectionLost = false;
	private String deviceName = null;
	public static String address = null;

	public BluetoothService(Context context, Handler handler) {

		adapter = BluetoothAdapter.getDefaultAdapter();
		// Because state is static, building a new service resets the shared state to 0 without
		// posting message 13.
		state = 0;
		this.handler = handler;
	}

	public synchronized void setState(int n) {
		state = n;
		// Give the new state to the Handler
		handler.obtainMessage(13, state, -1).sendToTarget();
	}

	/**
	 * Changes state without posting message 13, so the handler does not learn of it.
	 */
	public synchronized void setStateQuietly(int n) {
		state = n;
	}

	/**
	 * Static synchronized locks the class object, which is a different monitor from the one the
	 * instance methods use.
	 */
	public static synchronized int getState() {
		return state;
	}

	public synchronized String getDeviceName() {
		return deviceName;
	}

	public synchronized String getAddress() {
		return address;
	}

	public synchronized void setAddress(String addr) {
		address = addr;
	}

	/**
	 * Tears down the threads and sets state 0 unless the link is already idle (state 0).
	 */
	public synchronized void stop() {
		if (state != 0) {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
			if (connectedThread != null) {
				connectedThread.cancel();
				connectedThread = null;
			}
			if (acceptThread != null) {
				acceptThread.cancel();
				acceptThread = null;
			}
			setState(0);
		}
	}

	public synchronized void connect(BluetoothDevice device) {

		// Returns while discovery runs, leaving state, threads and device fields unchanged and
		// sending no message.
		if (adapter.isDiscovering()) {
			return;
		}

		deviceName = device.getName();
		address = device.getAddress();

		setState(2);

		// Clearing connectThread before cancelling means the cancelled thread's catch block finds
		// it is no longer service.connectThread, so it does not report a failure over the new
		// attempt.
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}

		connectThread = new ConnectThread(this, device);
		connectThread.start();
	}

	/**
	 * Only a peer whose name contains "BTSW-100" is taken. Any other peer's socket is closed and
	 * the try ends as a failed connect (state 0).
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {

		if (device.getName() != null && device.getName().contains("BTSW-100")) {

			setState(3);
			connectionLost = false;
			// State 3 is set first so the new thread's read loop, which runs while state is 3,
			// does not stop at once.
			connectedThread = new ConnectedThread(this, socket);
			connectedThread.start();

			// Name and address are refreshed here because an accepted socket never passed through
			// connect().
			deviceName = device.getName();
			address = device.getAddress();

		} else {
			try {
				socket.close();
			} catch (java.io.IOException e) {
			}
			connectionFailed();
		}
	}

	/**
	 * Cancels all three threads whatever the state; message 13 is re-posted only when state is
	 * already 0, and states 1 to 3 are left as they are.
	 */
	public synchronized void reset() {

		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		switch (state) {
		default:
			if (state == 0) {
				setState(0);
			}
			break;
		}
	}

	/**
	 * The thread reference is copied under the lock and written to outside it, so a blocking
	 * socket write does not hold the service monitor. A null buffer, or any state but 3, drops the
	 * data.
	 */
	public void write(byte[] out, int length) {
		if (out == null)
			return;
		ConnectedThread thread;
		synchronized (this) {
			if (state != 3)
				return;
			thread = connectedThread;
		}

		if (thread != null)
			thread.write(out, length);
	}

	final void connectionFailed() {

		setState(0);
	}

	public synchronized void listen() {

		// While discovering or not idle, posts message 30 with a 5000 ms delay and returns without
		// touching the threads.
		if (adapter.isDiscovering() || state != 0) {
			Message msg = handler.obtainMessage();
			msg.what = 30;
			msg.arg1 = 0;
			handler.sendMessageDelayed(msg, 5000);
			return;
		}

		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		// Cancel any thread currently running a connection
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}

		// Start the thread to listen on a BluetoothServerSocket
		{

			acceptThread = new AcceptThread(this);
			acceptThread.start();

		}

		if (getState() == 3)
			return;

		// State 1 is posted after the thread starts; AcceptThread needs this same lock before it
		// checks state, so it sees 1.
		setState(1);
	}
}
