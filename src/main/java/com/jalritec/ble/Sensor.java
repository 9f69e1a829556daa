package com.jalritec.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

// SKELETON: to be written (issue 3)
public enum Sensor {
	GYROSCOPE, MAGNETOMETER, MAC, FW, SW, HW, PERSON;

	public UUID getService() { return null; }
	public UUID getData() { return null; }
	public UUID getConfig() { return null; }
	public byte[] getEnableSensorCode() { return null; }
	public static Integer shortSignedAtOffset(BluetoothGattCharacteristic c, int offset) { return 0; }
}
