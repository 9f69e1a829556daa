/*
 * Holds one link state per device address in a singleton concurrent map; each setState call logs
 * the change and replaces any earlier state for that address.
 */
package com.jalritec.models;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last known link state of each device, by address.
 */
public enum Devices {
	/**
	 * Devices.INSTANCE is the only instance.
	 */
	INSTANCE;

	public enum State { CONNECTED, SILENT, ADVERTISING }

	private final Map<String, State> states = new ConcurrentHashMap<String, State>();

	public void setState(State state, BluetoothDevice device) {
		Log.i("Devices", device.getAddress() + " " + state);
		states.put(device.getAddress(), state);
	}
}
