/*
 * Shared by the BLE tests. It registers fake devices with the manager shadow, builds discoverable
 * GATT services from UUID lists, converts between bytes and hex, and waits on conditions. It
 * records every SensorCallback event as a string in seen, such as volt3.7 or dis5, so tests can
 * await the exact event a callback produced.
 */
package com.jalritec.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Context;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowBluetoothGatt;
import testsupport.Wait;

/** Test helper: plays a BLE device through Robolectric's Bluetooth shadows. */
public class Ble implements CGSensor.SensorCallback {
	/**
	 * Synchronized so appends from callback threads and reads from await can overlap.
	 */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	public static BluetoothDevice device(Context c, String address) {
		// Registers the device with the manager shadow as a connected GATT device, so code asking
		// the manager for it finds it.
		BluetoothManager bm = c.getSystemService(BluetoothManager.class);
		BluetoothDevice d = bm.getAdapter().getRemoteDevice(address);
		shadowOf(bm).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, d);
		return d;
	}

	/** The device's last GATT handle, offering these services (characteristics by UUID). */
	/** A gyroscope notification: gyro 16384 -16384 0, acc 4096 -4096 0, mag 8192 -8192 0, 370 for 3.70 V. */
	public static final String SAMPLE = "004000C00000001000F00000002000E000007201";
	/**
	 * Filled by gatt and keyed by UUID, so tests can set values on a characteristic and feed it
	 * back as a notification.
	 */
	public final Map<UUID, BluetoothGattCharacteristic> ch = new HashMap<UUID, BluetoothGattCharacteristic>();

	/**
	 * Uses the last GATT handle opened on the device, so it must run after connect. In each UUID
	 * array, element 0 is the service and the rest are its characteristics. Each characteristic
	 * gets a CCC descriptor, is allowed to notify, and is stored in ch.
	 */
	public BluetoothGatt gatt(BluetoothDevice d, UUID[]... services) {
		List<BluetoothGatt> all = shadowOf(d).getBluetoothGatts();
		BluetoothGatt g = all.get(all.size() - 1);
		ShadowBluetoothGatt sg = shadowOf(g);
		for (UUID[] s : services) {
			BluetoothGattService svc = new BluetoothGattService(s[0], 0);
			for (int i = 1; i < s.length; i++) {
				BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(s[i], 0x1a, 0x11);
				c.addDescriptor(new BluetoothGattDescriptor(CGSensor.CCC, 0x11));
				svc.addCharacteristic(c);
				ch.put(s[i], c);
				sg.allowCharacteristicNotification(c);
			}
			sg.addDiscoverableService(svc);
		}
		return g;
	}

	/**
	 * Returns four services. The gyroscope and magnetometer each have service, data, config and
	 * one more characteristic. MAC carries MAC, FW, SW and HW, and PERSON has service, data and
	 * config.
	 */
	public static UUID[][] sensorServices() {
		Sensor g = Sensor.GYROSCOPE, m = Sensor.MAGNETOMETER, p = Sensor.PERSON;
		return new UUID[][] {
				{ g.getService(), g.getData(), g.getConfig(), UUID.fromString("f000aa53-0451-4000-b000-000000000000") },
				{ m.getService(), m.getData(), m.getConfig(), UUID.fromString("f000aa33-0451-4000-b000-000000000000") },
				{ Sensor.MAC.getService(), Sensor.MAC.getData(), Sensor.FW.getData(), Sensor.SW.getData(), Sensor.HW.getData() },
				{ p.getService(), p.getData(), p.getConfig() } };
	}

	/**
	 * Writes two upper-case hex digits per byte; null gives an empty string.
	 */
	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b == null ? new byte[0] : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

	/**
	 * Reads pairs of hex digits, so an odd trailing digit is ignored: "ABC" gives one byte.
	 */
	public static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Idles the main looper until the condition holds, for up to ten seconds. */
	public static void await(BooleanSupplier done) throws Exception {
		assertTrue(Wait.until(done));
	}

	/**
	 * Waits until this exact event string has been recorded.
	 */
	public void await(final String s) throws Exception {
		await(() -> seen.contains(s));
	}

	/**
	 * Each callback records a short tag followed by its values, using Arrays.toString for arrays.
	 * These strings are what tests compare against.
	 */
	public void cgResume(CGSensor s) { seen.add("resume"); }
	public void cgPause(CGSensor s) { seen.add("pause"); }
	public void cgAccValues(CGSensor s, float[] v) { seen.add("acc" + Arrays.toString(v)); }
	public void cgGyroValues(CGSensor s, float[] v) { seen.add("gyro" + Arrays.toString(v)); }
	public void cgMagValues(CGSensor s, float[] v) { seen.add("mag" + Arrays.toString(v)); }
	public void cgSensorRSSIWith(CGSensor s, int rssi) { seen.add("rssi" + rssi); }
	public void cgDisConnected(CGSensor s, int reason) { seen.add("dis" + reason); }
	public void cgVolt(CGSensor s, float v) { seen.add("volt" + v); }
}
