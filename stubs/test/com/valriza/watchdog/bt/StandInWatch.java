// Stand-in for the watch, a Bluetooth device: a bonded device named "BTSW-100" that the app reaches on
// its RFCOMM UUID through Robolectric's Bluetooth shadows. It speaks the app's frame format ('EdAM',
// length, sequence id per source, address nibbles, tag, data length, data, checksum, 0x2F), acks the
// phone's data frames as a watch does, sends the requests a test gives it and hands back every frame the
// phone sent. It makes up no answers of its own.
package com.valriza.watchdog.bt;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StandInWatch {

	/** One frame the phone sent, decoded. */
	public static class Frame {
		public int seq, dest, tag;
		public byte[] data;

		public int u8(int i) {
			return data[i] & 0xff;
		}
	}

	public final BluetoothDevice device;
	/** Acks every phone data frame with flag 0; off, the test acks itself. */
	public boolean autoAck = true;

	/** The next sequence id per source; package-visible so a test can send an id out of turn. */
	final int[] nextSeq = new int[2];
	private final ByteArrayOutputStream fromPhone = new ByteArrayOutputStream();
	private final List<Frame> received = new ArrayList<Frame>();
	private InputStream sink, appIn;
	private OutputStream feeder;
	/** Frames sent while held; release() hands them to the app in one write, so it takes them in one pass. */
	private ByteArrayOutputStream held;
	private Thread drain;

	/** A bonded "BTSW-100" device at this address; Bluetooth is switched on. */
	public StandInWatch(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName("BTSW-100");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Waits until the app has connected (state 3) and takes its socket; sequence ids start again. */
	public void attach() throws Exception {
		for (int i = 0; i < 200 && (BluetoothService.getState() != 3 || BluetoothService.connectedThread == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (BluetoothService.getState() != 3) {
			throw new AssertionError("the app did not connect");
		}
		Field field = ConnectedThread.class.getDeclaredField("socket");
		field.setAccessible(true);
		BluetoothSocket socket = (BluetoothSocket) field.get(BluetoothService.connectedThread);
		sink = shadowOf(socket).getOutputStreamSink();
		feeder = shadowOf(socket).getInputStreamFeeder();
		appIn = socket.getInputStream();
		nextSeq[0] = nextSeq[1] = 1;
		synchronized (fromPhone) {
			fromPhone.reset();
		}
		if (drain == null) {
			// keeps the pipe from filling while the app writes on the looper thread
			drain = new Thread() {
				@Override
				public void run() {
					while (true) {
						readPhone();
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			drain.setDaemon(true);
			drain.start();
		}
		idle();
	}

	/** Sends a request from the watch: 0x3xxx tags come from source 0, 0x2xxx from source 1. */
	public void send(int tag, byte... data) throws IOException {
		int source = (tag >> 12) == 3 ? 0 : 1;
		int seq = nextSeq[source];
		nextSeq[source] = (seq + 1) & 0xff;
		if (held != null) {
			held.write(frame(seq, source, tag, data));
			return;
		}
		write(frame(seq, source, tag, data));
		idle();
	}

	void hold() {
		held = new ByteArrayOutputStream();
	}

	void release() throws IOException {
		byte[] bytes = held.toByteArray();
		held = null;
		write(bytes);
		idle();
	}

	/** Acks (flag 0), asks for a resend from (flag 1) or cancels with (flag 15) one of the phone's frames. */
	public void ack(Frame f, int flag) throws IOException {
		write(frame(0, f.dest, 1, (byte) f.tag, (byte) (f.tag >> 8), (byte) f.seq, (byte) flag));
	}

	/** Every frame the phone sent since the last call, acks included. */
	public List<Frame> frames() {
		idle();
		synchronized (received) {
			List<Frame> all = new ArrayList<Frame>(received);
			received.clear();
			return all;
		}
	}

	/** The phone's frames with this tag, out of all it sent since the last call. */
	public List<Frame> frames(int tag) {
		List<Frame> found = new ArrayList<Frame>();
		for (Frame f : frames()) {
			if (f.tag == tag) {
				found.add(f);
			}
		}
		return found;
	}

	/** Runs the app's looper until the link is quiet, acking the phone's data frames as they come. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (sink != null) {
			List<Frame> acks = new ArrayList<Frame>();
			synchronized (received) {
				for (Frame f : parse()) {
					received.add(f);
					if (autoAck && f.tag != 1) {
						acks.add(f);
					}
				}
			}
			if (acks.isEmpty()) {
				return;
			}
			for (Frame f : acks) {
				try {
					ack(f, 0);
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets time pass on the app's side, the link kept going. */
	public void idleFor(long millis) {
		for (long t = 0; t < millis; t += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Math.min(500, millis - t), TimeUnit.MILLISECONDS);
			idle();
		}
	}

	/** The link drops (ACL disconnect); the next connect gets a fresh socket. */
	public void dropLink() {
		ShadowBluetoothDevice.reset();
		sink = null;
		Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] frame(int seq, int source, int tag, byte... data) {
		int n = 4 + data.length;
		byte[] f = new byte[n + 10];
		f[0] = 'E';
		f[1] = 'd';
		f[2] = 'A';
		f[3] = 'M';
		f[4] = (byte) n;
		f[5] = (byte) (n >> 8);
		f[6] = (byte) seq;
		f[7] = (byte) (0x20 | source);
		f[8] = (byte) tag;
		f[9] = (byte) (tag >> 8);
		f[10] = (byte) data.length;
		f[11] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, f, 12, data.length);
		int sum = 0;
		for (int i = 8; i < 8 + n; i++) {
			sum += f[i];
		}
		f[8 + n] = (byte) sum;
		f[9 + n] = 0x2f;
		return f;
	}

	/** Hands the bytes to the app and waits until its reading thread has posted them to the looper. */
	private void write(byte[] bytes) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		feeder.write(bytes);
		feeder.flush();
		for (int i = 0; i < 500 && appIn.available() > 0; i++) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(1000);
	}

	private void readPhone() {
		synchronized (fromPhone) {
			try {
				InputStream in = sink;
				int n = in == null ? 0 : in.available();
				if (n > 0) {
					byte[] b = new byte[n];
					fromPhone.write(b, 0, in.read(b));
				}
			} catch (IOException e) {
				// the app closed the link
			}
		}
	}

	/** Takes the complete frames out of what the phone wrote; the phone's 4 padding bytes are skipped. */
	private List<Frame> parse() {
		List<Frame> frames = new ArrayList<Frame>();
		synchronized (fromPhone) {
			readPhone();
			byte[] b = fromPhone.toByteArray();
			int p = 0;
			while (true) {
				while (p + 4 <= b.length && !(b[p] == 'E' && b[p + 1] == 'd' && b[p + 2] == 'A' && b[p + 3] == 'M')) {
					p++;
				}
				if (p + 6 > b.length) {
					break;
				}
				int n = (b[p + 4] & 0xff) | (b[p + 5] & 0xff) << 8;
				if (p + n + 10 > b.length) {
					break;
				}
				Frame f = new Frame();
				f.seq = b[p + 6] & 0xff;
				f.dest = (b[p + 7] >> 4) & 0x0f;
				f.tag = (b[p + 8] & 0xff) | (b[p + 9] & 0xff) << 8;
				int len = (b[p + 10] & 0xff) | (b[p + 11] & 0xff) << 8;
				f.data = new byte[len];
				System.arraycopy(b, p + 12, f.data, 0, len);
				frames.add(f);
				p += n + 10;
			}
			fromPhone.reset();
			fromPhone.write(b, Math.min(p, b.length), b.length - Math.min(p, b.length));
		}
		return frames;
	}
}
