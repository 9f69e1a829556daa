/*
 * Bridges Android motion sensors and the native library "sensor", which is loaded when the class
 * initialises. The instance registers itself for gyroscope, accelerometer, magnetic-field and
 * orientation events, and onSensorChanged forwards each reading to a native method chosen by
 * sensor type. The static onRevieveQ and onRevieveGesture post messages to a static Handler made
 * in the constructor. That handler then calls SensorCallback on the constructing thread's looper.
 * A Sensor must be constructed before either static method runs, or mHandler is null; after
 * several constructions, only the newest callback receives messages.
 */
package com.eldetia.pick;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Sensor implements SensorEventListener
{
	static
	{
		System.loadLibrary("sensor");
	}

	/**
	 * Once a startPhoneSensor call registers all three sensors, this latches true, and nothing in
	 * this class sets it back to false.
	 */
	public static boolean sensor_surpport = false;

	private SensorManager mSensorManager;
	private SensorCallback mSensorCallback;
	public static final float FIRST_LOW_VOLT = 3.5f;

	public Sensor(Activity activity, SensorCallback callback)
	{
		mSensorCallback = callback;
		if (activity != null)
		{
			// With a null activity the manager stays null, so every start method returns false and
			// the stop methods do nothing.
			mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		}
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				// A non-null obj marks the float array from onRevieveQ. A null obj marks a
				// gesture, carried in what and arg1.
				if (msg.obj != null)
				{
					if (mSensorCallback != null)
					{
						mSensorCallback.onValues((float[]) msg.obj);
					}
				}
				else
				{
					if (mSensorCallback != null)
						mSensorCallback.onCommand(msg.what, msg.arg1);
				}
			}
		};
	}

	public interface SensorCallback
	{
		public void onValues(float[] values);

		public void onCommand(int command, int value);
	}

	public native void sensorStart();

	public native void onResetQ();

	public native void onReceiveBTMessageBeta(float x, float y, float z, float w, float pickAx, float pickAy,
			float pickAz, float pickGx, float pickGy, float pickGz);

	public native void onReceiveBTMessage(float x, float y, float z, float w, float pickAx, float pickAy, float pickAz);

	public native void onReceiveBTMessage(float pickGx, float pickGy, float pickGz);

	// phone update data
	public native void onRecievePhoneAcc(float x, float y, float z);

	public native void onRecievePhoneMag(float x, float y, float z);

	public native void onRecievePhoneMessage(float x, float y, float z);

	public native void onRecievePhoneOrientation(float angle);

	public native void onRecievePickMag(float x, float y, float z);

	public native void onRecievePickGyr(float x, float y, float z);

	public native void onRecievePickAcc(float x, float y, float z);

	public static void onRevieveQ(float pickGx, float pickGy, float pickGz, float x, float y, float z, float w,
			float pickx, float picky, float pickz)
	{
		Message msg = mHandler.obtainMessage();
		// Callers of onValues get indices 0–2 = pickG x/y/z, 3–6 = x, y, z, w, and 7–9 = pickx,
		// picky, pickz.
		float[] fl = { pickGx, pickGy, pickGz, x, y, z, w, pickx, picky, pickz };
		msg.obj = fl;
		mHandler.sendMessage(msg);
	}

	public static void onRevieveGesture(int command, int position)
	{
		// obtainMessage leaves obj null, which is what routes this message to onCommand.
		Message msg = mHandler.obtainMessage();
		msg.what = command;
		msg.arg1 = position;
		mHandler.sendMessage(msg);
	}

	private static Handler mHandler;

	public boolean startOrientation()
	{
		boolean avilable = false;
		if (mSensorManager != null)
		{
			// Returns whether the listener was registered. The result is false if the device lacks
			// this sensor type.
			avilable = mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		}
		return avilable;
	}

	public boolean startPhoneSensor()
	{
		if (mSensorManager != null)
		{
			boolean avilable = false;
			// sampling period in microseconds
			int rate = 50;

			avilable = mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE), rate);
			// && short-circuits, so if gyroscope registration fails, the accelerometer and
			// magnetometer are not registered at all.
			avilable = avilable
					&& mSensorManager.registerListener(this,
							mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), rate);
			avilable = avilable
					&& mSensorManager.registerListener(this,
							mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD), rate);

			if (!sensor_surpport)
			{
				sensor_surpport = avilable;
			}

			// This returns true if either this call or any earlier call registered all three
			// sensors. For example, after one successful start, a later call whose gyroscope
			// registration fails still returns true.
			if (avilable || sensor_surpport)
			{
				return true;
			}
		}
		return false;
	}

	public void stopPhoneSensor()
	{
		if (mSensorManager != null)
		{
			// 关闭监听器
			mSensorManager.unregisterListener(this);
			Log.d("SensorLog", "stopphone");
		}
	}

	private void pausePhoneSensor()
	{
		if (mSensorManager != null)
		{
			// 关闭监听器

			mSensorManager.unregisterListener(this,
					mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER));
			mSensorManager.unregisterListener(this,
					mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE));
			mSensorManager.unregisterListener(this,
					mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD));
		}
	}

	public boolean setPhoneSensorAvailable(boolean cmd)
	{
		boolean avilable = false;
		if (cmd)
		{
			Log.d("SensorLog", "stat");
			// The orientation result is ignored, so the returned value depends only on the three
			// motion sensors.
			startOrientation();
			avilable = startPhoneSensor();
		}
		else
		{
			// pausePhoneSensor drops the three motion sensors one by one. stopPhoneSensor then
			// removes every remaining registration, including orientation. Disabling always
			// reports true.
			pausePhoneSensor();
			stopPhoneSensor();
			Log.d("SensorLog", "stop");
			avilable = true;
		}
		return avilable;

	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == android.hardware.Sensor.TYPE_GYROSCOPE)
		{
			onRecievePhoneMessage(event.values[0], event.values[1], event.values[2]);
		}
		else if (event.sensor.getType() == android.hardware.Sensor.TYPE_MAGNETIC_FIELD)
		{
			onRecievePhoneMag(event.values[0], event.values[1], event.values[2]);
		}
		else if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER)
		{
			onRecievePhoneAcc(event.values[0], event.values[1], event.values[2]);
		}
		else if (event.sensor.getType() == android.hardware.Sensor.TYPE_ORIENTATION)
		{
			// Only values[0], the azimuth, is forwarded for the orientation sensor.
			onRecievePhoneOrientation(event.values[0]);
		}
	}

}
