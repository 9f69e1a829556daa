package com.jalritec.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * The device's sensors and values: the service each sits in, its data characteristic (read or
 * notified) and config characteristic (written), and the bytes that turn the sensor on.
 * GYROSCOPE and MAGNETOMETER keep their period characteristic (aa53, aa33) beside these.
 */
public enum Sensor {
	GYROSCOPE(base(0xaa50), base(0xaa51), base(0xaa52), new byte[] { 7 }),
	MAGNETOMETER(base(0xaa30), base(0xaa31), base(0xaa32), new byte[] { 1 }),
	MAC(sig(0x180a), sig(0x2a23), null, null),
	FW(sig(0x180a), sig(0x2a26), null, null),
	SW(sig(0x180a), sig(0x2a28), null, null),
	HW(sig(0x180a), sig(0x2a27), null, null),
	PERSON(base(0xaa90), base(0xaa91), base(0xaa92), null);

	private final UUID service, data, config;
	private final byte[] enableCode;

	Sensor(UUID service, UUID data, UUID config, byte[] enableCode) {
		this.service = service;
		this.data = data;
		this.config = config;
		this.enableCode = enableCode;
	}

	private static UUID base(int id) {
		return UUID.fromString(String.format("f000%04x-0451-4000-b000-000000000000", id));
	}

	private static UUID sig(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	public UUID getService() {
		return service;
	}

	public UUID getData() {
		return data;
	}

	public UUID getConfig() {
		return config;
	}

	public byte[] getEnableSensorCode() {
		return enableCode;
	}

	/** The signed 16-bit value at offset, low byte first. */
	public static Integer shortSignedAtOffset(BluetoothGattCharacteristic c, int offset) {
		byte[] v = c.getValue();
		return (v[offset + 1] << 8) | (v[offset] & 0xFF);
	}
}
