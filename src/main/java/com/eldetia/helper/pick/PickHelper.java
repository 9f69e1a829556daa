package com.eldetia.helper.pick;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import com.eldetia.bluetooth.BluetoothHelper;
import com.eldetia.jni.NativeHelper;
import com.eldetia.pick.Sensor;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.jalritec.ble.CGPick;
import com.jalritec.ble.CGSensor;

import java.util.Arrays;
import java.util.UUID;

/**
 * Joins the pick, the phone's sensors and the game. The BLE helper finds the pick by a scan for its
 * ffe0 service and feeds its values to the sensor library; the non-BLE helper starts the classic
 * Bluetooth link when the activity is the game.
 */
public class PickHelper {
	private static final String TAG = "PickHelper";
	private static final UUID PICK_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

	private Activity mActivity;
	private Sensor mSensor;
	private BluetoothAdapter mAdapter;
	private BluetoothLeScanner mScanner;
	private CGPick mPick;
	private BluetoothHelper mBluetoothHelper;
	// the lowest LOWVolt already warned about; CGPick moves LOWVolt under each low reading
	private float mLowVolt;

	/**
	 * Throws when ble is asked for and the phone has no Bluetooth LE.
	 */
	public PickHelper(Activity activity, Sensor.SensorCallback callback, boolean ble) throws Exception {
		mActivity = activity;
		mSensor = new Sensor(activity, callback);
		if (ble) {
			BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
			if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
					|| manager == null || manager.getAdapter() == null)
				throw new Exception("Bluetooth LE is not supported");
			mAdapter = manager.getAdapter();
			mPick = newPick();
		} else if (activity instanceof CoolAGuitarForTV) {
			mBluetoothHelper = new BluetoothHelper((CoolAGuitarForTV) activity, activity.getApplicationContext());
		}
	}

	/**
	 * Turns the phone's sensors on, starts the sensor library and the pick: a connected pick is
	 * resumed, else it is looked for with a scan.
	 */
	public void start() {
		mSensor.setPhoneSensorAvailable(true);
		mSensor.sensorStart();
		if (mPick != null) {
			if (mPick.isConnected()) {
				mPick.resume();
			} else if (!mPick.isDeviceOn()) {
				if (!mAdapter.isEnabled()) {
					mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
					return;
				}
				mScanner = mAdapter.getBluetoothLeScanner();
				ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(PICK_SERVICE)).build();
				mScanner.startScan(Arrays.asList(filter), new ScanSettings.Builder().build(), mScanCallback);
				Log.i(TAG, "scan");
			}
		} else if (mBluetoothHelper != null) {
			mBluetoothHelper.startBluetooth();
		}
	}

	public void pause() {
		if (mPick != null && mPick.isConnected())
			mPick.pause();
	}

	/**
	 * Turns the phone's sensors off and disconnects the pick.
	 */
	public void stop() {
		mSensor.setPhoneSensorAvailable(false);
		if (mPick != null) {
			if (mScanner != null)
				mScanner.stopScan(mScanCallback);
			if (mPick.mDevice != null)
				mPick.disconnect();
		}
	}

	/**
	 * Each pick gets a CGPick of its own, so that no pick inherits another's genuine-device check.
	 */
	private CGPick newPick() {
		CGPick pick = new CGPick(mActivity);
		pick.mSensorCallback = mPickCallback;
		pick.LOWVolt = mLowVolt = Sensor.FIRST_LOW_VOLT;
		return pick;
	}

	public void onNGesture(int gesture, int device) {
		NativeHelper.getInstance().onNGesture(gesture);
	}

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			mScanner.stopScan(this);
			Log.i(TAG, "found " + result.getDevice().getAddress());
			mPick = newPick();
			mPick.mDevice = result.getDevice();
			mPick.connect();
		}
	};

	private CGSensor.SensorCallback mPickCallback = new CGSensor.SensorCallback() {
		@Override
		public void cgResume(CGSensor sensor) {
			NativeHelper.getInstance().onNResume();
		}

		@Override
		public void cgPause(CGSensor sensor) {
			NativeHelper.getInstance().onNPause();
		}

		@Override
		public void cgAccValues(CGSensor sensor, float[] values) {
			mSensor.onRecievePickAcc(values[0], values[1], values[2]);
		}

		@Override
		public void cgGyroValues(CGSensor sensor, float[] values) {
			mSensor.onRecievePickGyr(values[0], values[1], values[2]);
		}

		@Override
		public void cgMagValues(CGSensor sensor, float[] values) {
			mSensor.onRecievePickMag(values[0], values[1], values[2]);
		}

		@Override
		public void cgSensorRSSIWith(CGSensor sensor, int paramInt) {
		}

		@Override
		public void cgDisConnected(CGSensor sensor, int reason) {
			Log.i(TAG, "disconnected " + reason);
			NativeHelper.getInstance().onNDisconnected();
		}

		@Override
		public void cgVolt(CGSensor sensor, float v) {
			if (mPick.LOWVolt < mLowVolt) {
				mLowVolt = mPick.LOWVolt;
				NativeHelper.getInstance().onNLowVolt();
			}
		}
	};
}
