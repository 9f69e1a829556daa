package com.jalritec.models;

import android.bluetooth.BluetoothDevice;

// SKELETON: to be written (issue 3)
public enum Devices {
	INSTANCE;

	public enum State { CONNECTED, SILENT, ADVERTISING }

	public void setState(State state, BluetoothDevice device) {}
}
