package com.jalritec.ble;

// SKELETON: to be written (issue 3)
public class BluetoothGattUtils {
	public static String decodeReturnCode(int status) { return "" + status; }
}
