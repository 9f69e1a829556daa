/*
 * Plays the pick device protocol against CGPick through the Ble helper. pick connects to a fake
 * device and logs the hex of each characteristic write. start supplies the data service and
 * reports the connection, and send delivers one notification and waits for the expected event. The
 * single test covers a paid session, a resume that gets no answer, and an unpaid device.
 */
package com.jalritec.ble;

import static org.junit.Assert.*;

import android.app.Activity;
import android.bluetooth.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CGPickTest {
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	final Ble cb = new Ble();
	final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The only service, with a single characteristic used for both writes and notifications.
	 */
	static final UUID SVC = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
			DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	CGPick pick(String address) {
		// Logs each written value before passing it on, so the order of commands can be checked.
		CGPick p = new CGPick(a) {
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
				writes.add(Ble.hex(c.getValue()));
				super.onCharacteristicWrite(g, c, st);
			}
		};
		p.mDevice = Ble.device(a, address);
		p.mSensorCallback = cb;
		p.connect();
		return p;
	}

	BluetoothGattCharacteristic start(CGPick p) throws Exception {
		BluetoothGatt g = cb.gatt(p.mDevice, new UUID[] { SVC, DATA });
		BluetoothGattCharacteristic c = cb.ch.get(DATA);
		c.setValue(new byte[] { 0 });
		p.onConnectionStateChange(g, 0, BluetoothProfile.STATE_CONNECTED);
		return c;
	}

	void send(CGPick p, BluetoothGattCharacteristic c, String hex, String expect) throws Exception {
		c.setValue(Ble.bytes(hex));
		p.onCharacteristicChanged(null, c);
		cb.await(expect);
	}

	@Test
	public void pickProtocol() throws Exception {
		// With this address marked paid, connecting sends two commands; the unpaid device below
		// sends only the first.
		PaidKeeper.paidLocal(a, "00:11:22:33:44:55");
		CGPick p = pick("00:11:22:33:44:55");
		BluetoothGattCharacteristic c = start(p);
		Ble.await(() -> writes.size() == 2);
		assertTrue(writes.get(0).matches("A9[0-9A-F]{26}"));
		assertEquals("A00081DF", writes.get(1));
		// Notifications are turned on by writing 0100 to the CCC descriptor.
		assertEquals("0100", Ble.hex(c.getDescriptor(CGSensor.CCC).getValue()));
		send(p, c, "A0000100A0116A00", "volt3.62");
		assertTrue(cb.seen.contains("resume"));
		send(p, c, "A80800F8000000000040000000000000", "gyro[1000.0, 0.0, 0.0]");
		assertTrue(cb.seen.contains("acc[1.0, -1.0, 0.0]"));
		// A packet split across two notifications: the first half alone raises nothing, and the
		// second half completes a gyro reading.
		c.setValue(Ble.bytes("A80800F800000000"));
		p.onCharacteristicChanged(null, c);
		send(p, c, "0020000000000000", "gyro[500.0, 0.0, 0.0]");
		send(p, c, "A0000000", "pause");

		writes.clear();
		c.setValue(new byte[] { 0 });
		// Resume gets no reply. Three seconds of looper time end the session with dis5, after
		// three writes whose last two are the commands shown.
		p.resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		cb.await("dis5");
		assertEquals(3, writes.size());
		assertEquals(Arrays.asList("A00081DF", "A00082DE"), writes.subList(1, 3));

		writes.clear();
		CGPick q = pick("00:11:22:33:44:66");
		c = start(q);
		Ble.await(() -> writes.size() == 1);
		// This reply to the first command disconnects with reason 4. The device stays unpaid and
		// no second command is written.
		send(q, c, "A9000000000000A9", "dis4");
		assertFalse(PaidKeeper.ispaidLocal(a, "00:11:22:33:44:66"));
		assertEquals(1, writes.size());
	}
}
