package com.jalritec.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * Starts single GATT operations on a characteristic found by service and characteristic UUID. Each
 * returns whether the operation started; its result arrives later through the GATT callback.
 */
public class CGUtility {
	private static final String TAG = "CGUtility";

	private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID service, UUID characteristic) {
		if (gatt == null)
			return null;
		BluetoothGattService s = gatt.getService(service);
		if (s == null) {
			Log.e(TAG, "No service " + service);
			return null;
		}
		return s.getCharacteristic(characteristic);
	}

	/** Sets the local notification, then writes the CCC descriptor to the device. */
	public static boolean setNotificationForCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic, boolean enable) {
		BluetoothGattCharacteristic c = find(gatt, service, characteristic);
		if (c == null || !gatt.setCharacteristicNotification(c, enable))
			return false;
		BluetoothGattDescriptor d = c.getDescriptor(CGSensor.CCC);
		if (d == null)
			return false;
		d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(d);
	}

	public static boolean readCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
		BluetoothGattCharacteristic c = find(gatt, service, characteristic);
		return c != null && gatt.readCharacteristic(c);
	}

	public static boolean writeCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic, byte[] value) {
		BluetoothGattCharacteristic c = find(gatt, service, characteristic);
		if (c == null)
			return false;
		c.setValue(value);
		return gatt.writeCharacteristic(c);
	}

	public static boolean readRSSI(BluetoothGatt gatt) {
		return gatt != null && gatt.readRemoteRssi();
	}
}
