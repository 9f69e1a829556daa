/*
 * Walks CGSensor through one session. It connects, turns on notifications and config for gyroscope
 * and magnetometer, reads device information, decodes a notification, pauses and disconnects. The
 * anonymous subclass logs each descriptor write, characteristic write and read into ops, tagged
 * with UUID characters 4 to 8. hold can keep a descriptor-write callback from reaching CGSensor,
 * which stops the setup chain after its first step.
 */
package com.jalritec.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGSensorTest {
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	final Ble cb = new Ble();
	final List<String> ops = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * While true, descriptor-write callbacks are logged but not passed on, so the next setup step
	 * never starts.
	 */
	boolean hold;

	static String op(BluetoothGattCharacteristic c) {
		// UUID characters 4 to 8, then a colon and the value in hex.
		return c.getUuid().toString().substring(4, 8) + ":" + Ble.hex(c.getValue());
	}

	@Test
	public void sensorStreams() throws Exception {
		final CGSensor s = new CGSensor(a) {
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) {
				ops.add(d.getCharacteristic().getUuid().toString().substring(4, 8) + "/" + Ble.hex(d.getValue()));
				if (!hold)
					super.onDescriptorWrite(g, d, st);
			}
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
				ops.add(op(c));
				super.onCharacteristicWrite(g, c, st);
			}
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
				ops.add("read " + op(c));
				super.onCharacteristicRead(g, c, st);
			}
		};
		s.mDevice = Ble.device(a, "00:11:22:33:44:55");
		s.mSensorCallback = cb;
		s.GyroPeriod = 50;
		s.connect();
		BluetoothGatt g = cb.gatt(s.mDevice, Ble.sensorServices());
		cb.ch.get(Sensor.MAC.getData()).setValue(Ble.bytes("554433221100"));
		// Version strings end in a NUL byte, which is dropped when FW, SW and HW are saved.
		cb.ch.get(Sensor.FW.getData()).setValue("1.5\0");
		cb.ch.get(Sensor.SW.getData()).setValue("2.1\0");
		cb.ch.get(Sensor.HW.getData()).setValue("3.0\0");
		cb.ch.get(Sensor.PERSON.getData()).setValue(Ble.bytes("000000000000"));
		// With hold set, resume is still reported, but only the first notification enable goes
		// out.
		hold = true;
		s.onConnectionStateChange(g, 0, BluetoothProfile.STATE_CONNECTED);
		cb.await("resume");
		Thread.sleep(100);
		assertEquals(Arrays.asList("aa51/0100"), ops);
		ops.clear();
		hold = false;
		BluetoothGattCharacteristic gyro = cb.ch.get(Sensor.GYROSCOPE.getData());
		// Delivering the held callback by hand lets the chain go on. Each step follows the
		// previous callback, ending with five reads and a dis4 event.
		s.onDescriptorWrite(g, gyro.getDescriptor(CGSensor.CCC), 0);
		cb.await("dis4");
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		// HW is read last of the three saved strings, so once it appears all three are stored.
		Ble.await(() -> "3.0".equals(p.getString("HW", null)));
		assertEquals(Arrays.asList("aa51/0100", "aa52:07", "aa53:05", "aa31/0100", "aa32:01", "aa33:02",
				"read 2a23:554433221100", "read 2a26:312E3500", "read 2a28:322E3100", "read 2a27:332E3000",
				"read aa91:000000000000"), ops);
		assertEquals("1.5", p.getString("FW", null));
		assertEquals("2.1", p.getString("SW", null));

		// One notification yields gyro, acc and mag values, the RSSI set on the shadow, and the
		// voltage as the last event.
		gyro.setValue(Ble.bytes(Ble.SAMPLE));
		shadowOf(g).setRssi(-60);
		s.onCharacteristicChanged(g, gyro);
		cb.await("volt3.7");
		assertTrue(cb.seen.containsAll(Arrays.asList("gyro[1000.0, -1000.0, 0.0]", "acc[1.0, -1.0, 0.0]",
				"mag[-1000.0, 1000.0, -0.0]", "rssi-60")));

		ops.clear();
		// Pause turns off both notifications and writes 00 to each config, while the other two
		// writes repeat their earlier values.
		s.pause();
		cb.await("pause");
		assertEquals(Arrays.asList("aa51/0000", "aa52:00", "aa53:05", "aa31/0000", "aa32:00", "aa33:02"), ops);
		s.SW = "V2.1";
		s.calibrateMag(new float[3]);
		// A disconnect with status 8 is reported as dis5.
		s.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);
		cb.await("dis5");
		cb.seen.clear();
		// An explicit disconnect reports dis5 again and closes the GATT handle.
		s.disconnect();
		cb.await("dis5");
		assertTrue(shadowOf(g).isClosed());
	}
}
