package com.valriza.watchdog.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.bt.StandInWatch.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** The link to the stand-in watch: frames both ways, the keep-alive ping, and reconnecting after a lost link. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

	@Test
	public void framesBothWaysWithAcksNacksAndResend() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.autoAck = false;
		watch.send(0x3054); // call-state request, id 1
		watch.send(0x3054); // id 2
		List<Frame> out = watch.frames();
		assertArrayEquals(new byte[] { 0x54, 0x30, 1, 0 }, out.get(0).data); // the phone's ack of id 1
		assertEquals(12373, out.get(1).tag); // dispatched by tag and answered
		Frame first = out.get(1), second = out.get(3);
		assertEquals(12373, second.tag);

		watch.ack(second, 1); // resend from the second answer's id
		out = watch.frames();
		assertEquals(1, out.size());
		assertEquals(second.seq, out.get(0).seq);
		watch.ack(second, 0); // acked up to the second: both leave the queue
		watch.ack(first, 1);
		assertTrue(watch.frames().isEmpty());

		watch.nextSeq[0] = 5; // out of turn: the phone expects id 3
		watch.send(0x3054);
		out = watch.frames();
		assertEquals(1, out.size());
		assertArrayEquals(new byte[] { 0x54, 0x30, 3, 1 }, out.get(0).data); // nack: send from id 3
		watch.nextSeq[0] = 3;
		watch.send(0x3054);
		assertEquals(1, watch.frames(12373).size());
	}

	@Test
	public void aDuplicateInThePassALostAckAndTenFramesAtOnce() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.autoAck = false;
		watch.send(0x3054);
		watch.nextSeq[0] = 1;
		inOnePass(watch, 2); // id 1 again, then id 2
		assertEquals(2, watch.frames(12373).size());
		watch.idleFor(2000); // no ack: both answers are sent again
		List<Frame> out = watch.frames(12373);
		assertEquals(2, out.size());
		watch.ack(out.get(1), 0);
		inOnePass(watch, 10); // ids 3..12: both queues full
		out = watch.frames(12373);
		assertEquals(10, out.size());
		watch.ack(out.get(9), 0);
		watch.send(0x3054);
		assertEquals(1, watch.frames(12373).size());
	}

	private static void inOnePass(StandInWatch watch, int n) throws Exception {
		watch.hold();
		for (int i = 0; i < n; i++) {
			watch.send(0x3054);
		}
		watch.release();
	}

	@Test
	public void pingsTwentySecondsAfterAWriteAtMostSixTimes() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.send(0x3054);
		watch.frames();
		watch.idleFor(19500);
		assertTrue(watch.frames(8198).isEmpty());
		watch.idleFor(1000);
		assertEquals(1, watch.frames(8198).size());
		watch.idleFor(200000);
		assertEquals(5, watch.frames(8198).size());
	}

	@Test
	public void lostLinkIsConnectedAgain() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		watch.dropLink();
		assertEquals(4, BluetoothService.getState());
		awayFor(watch, 306000); // 5 s, then step 0 of the reconnect schedule: five minutes of connect tries
		assertEquals(1, BluetoothService.getState()); // step 1: listening
		ShadowBluetoothDevice.reset(); // the watch back in range
		watch.idleFor(120000); // step 2 tries to connect again
		watch.attach();
		watch.send(0x3054); // ids start from 1 again on both sides
		assertEquals(1, watch.frames(12373).size());
		watch.dropLink(); // lost again, and the system stops the service: it lets go of its wake lock and receivers
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ConnectedWatch.service.onDestroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.valriza.watchdog.APPCMD")).isEmpty());
	}

	@Test
	public void aConnectTryEndsInItsOwnStateOnly() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		BluetoothSocket socket = null;
		for (int i = 0; i < 2; i++) { // the link drops again while the reconnect's try is connecting
			watch.dropLink();
			socket = watch.device.createRfcommSocketToServiceRecord(BluetoothService.serviceUuid);
			shadowOf(socket).blockConnect();
			watch.idleFor(5500); // a connect try 5 s later
		}
		Thread.sleep(200); // the first try, cancelled, ends
		assertEquals(2, BluetoothService.getState()); // the second is still connecting
		shadowOf(watch.device).setName("Other"); // the peer answers without the watch's tag
		shadowOf(socket).unblockConnect();
		for (int i = 0; i < 100 && BluetoothService.getState() == 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, BluetoothService.getState());
		assertEquals(false, socket.isConnected());
	}

	/** The watch out of range: every connect try fails. Tries that fail within a second, 21 in a row, set off the
	 * service's Bluetooth-off recovery; an out-of-range watch's tries take seconds, and here one in ten takes one. */
	private static void awayFor(StandInWatch watch, long millis) throws Exception {
		int tries = 0;
		for (long t = 0; t < millis; t += 1000) {
			ShadowBluetoothDevice.reset();
			BluetoothSocket socket = watch.device.createRfcommSocketToServiceRecord(BluetoothService.serviceUuid);
			shadowOf(socket).blockConnect(); // the next try's socket
			watch.idleFor(1000);
			if (BluetoothService.getState() == 2) {
				Thread.sleep(++tries % 10 == 0 ? 1000 : 0);
				socket.close();
				for (int i = 0; i < 500 && BluetoothService.getState() == 2; i++) {
					Thread.sleep(2);
				}
			}
		}
	}
}
