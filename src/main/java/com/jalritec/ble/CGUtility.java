package com.jalritec.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

// SKELETON: to be written (issue 3)
public class CGUtility {
	public static boolean setNotificationForCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic, boolean enable) { return false; }
	public static boolean readCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) { return false; }
	public static boolean writeCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic, byte[] value) { return false; }
	public static boolean readRSSI(BluetoothGatt gatt) { return false; }
}
