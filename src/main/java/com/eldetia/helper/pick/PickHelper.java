package com.eldetia.helper.pick;

import android.app.Activity;

import com.eldetia.pick.Sensor;

// SKELETON: to be written (issue 4)
public class PickHelper {
	public PickHelper(Activity activity, Sensor.SensorCallback callback, boolean ble) throws Exception {}
	public void start() {}
	public void onNGesture(int gesture, int device) {}
}
