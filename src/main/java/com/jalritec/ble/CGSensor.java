/*
 * Drives one Bluetooth LE motion sensor through Android's GATT API and turns its notifications
 * into gyroscope, accelerometer, magnetometer and voltage readings for a SensorCallback. connect()
 * opens the link, and the connection-state callback starts service discovery. When discovery
 * succeeds, the code enables notifications and sensor configuration and queues reads of the device
 * info strings and the PERSON characteristic. Every GATT read and write is wrapped in a Runnable
 * on writeQueue, and the read, write and descriptor-write completion callbacks each call
 * writeQueue.issue(). A PERSON read is checked against a code derived from the device address: on
 * a match, address-derived tokens are written back, and on a mismatch the callback gets a
 * disconnect with reason 4.
 */
package com.jalritec.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.jalritec.models.Devices;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Acts as its own GATT callback, so every event for the connection it opens arrives in the
 * overrides below, on the Bluetooth binder thread.
 */
public class CGSensor extends BluetoothGattCallback implements CGSensorImp {
	protected static final String TAG = "CGSensor";
	/**
	 * Null whenever there is no open connection; connect() sets it and disconnect() closes and
	 * clears it, and the connection-state callback uses it to reject events from older
	 * connections.
	 */
	protected BluetoothGatt bluetoothGatt;
	public BluetoothDevice mDevice;
	/**
	 * Cached device info strings filled by onCharacteristicRead; readInfo() skips any that are
	 * already non-null, and SW decides whether tx and magnetometer commands are sent.
	 */
	public String MAC, FW, HW, SW;
	/**
	 * Sent to the device as a single byte equal to the value divided by 10 with integer division,
	 * so the default 20 is written as 2.
	 */
	public int GyroPeriod = 20, MagPeriod = 20;

	/**
	 * When true, a notification whose voltage is below 2.7 closes the connection.
	 */
	public boolean voltGard = false;
	/**
	 * Index into the 12-entry tx table used by generateTxConf; a value outside 0 to 11 is reset to
	 * 0 before use.
	 */
	public int Tx = 0;
	protected Activity mActivity;
	private BluetoothManager bluetoothManager;
	/**
	 * UUID of the standard Bluetooth Client Characteristic Configuration descriptor.
	 */
	public static final UUID CCC = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Carries every GATT operation this class issues, reads included, so reads and writes share
	 * one order.
	 */
	final WriteQueue writeQueue = new WriteQueue();
	final WriteQueue readQueue = new WriteQueue();
	/**
	 * cgResume, cgPause and cgDisConnected are delivered on the UI thread; the value and voltage
	 * callbacks come from worker threads, and RSSI comes from the GATT callback thread.
	 */
	public interface SensorCallback {
		public void cgResume(CGSensor sensor);

		public void cgPause(CGSensor sensor);

		public void cgAccValues(CGSensor sensor, float[] values);

		public void cgGyroValues(CGSensor sensor, float[] values);

		public void cgMagValues(CGSensor sensor, float[] values);

		public void cgSensorRSSIWith(CGSensor sensor, int paramInt);
		
		/**
		 * reason is 5 for a disconnect or lost link and 4 when the device token check fails.
		 */
		public void cgDisConnected(CGSensor sensor, int reason);
		
		public void cgVolt(CGSensor sensor, float v);
	}

	public SensorCallback mSensorCallback;

	/**
	 * The Activity is used for the Bluetooth system service, for posting to the UI thread and for
	 * default shared preferences.
	 */
	public CGSensor(Activity context) {
		this.mActivity = context;
		this.bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	/**
	 * Returns null if services have not been discovered or the sensor's service is absent.
	 */
	private BluetoothGattService getService(Sensor sensor) {
		return bluetoothGatt.getService(sensor.getService());
	}

	/**
	 * Logs only failures, at error level; a true success flag produces nothing.
	 */
	public void logEvent(boolean success, String failureMessage) {
		if (!success)
			Log.e("CGSensor", failureMessage);

	}

	void logEvent(boolean success, String succesMsg, String failureMessage) {
		if (success) {
			Log.i("Custom", succesMsg);
		} else {
			Log.e("Custom", failureMessage);
		}
	}

	/**
	 * mDevice must be set before this is called.
	 */
	@Override
	public void connect() {
		// An existing connection is closed first; that close also sends cgDisConnected with reason
		// 5 before the new connection is opened.
		if (this.bluetoothGatt != null) {
			Log.w("CGSensor",
					"Attempted to connect while having a connection already up. Should close the old connection before starting a new one.");
			disconnect();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// autoConnect is true, so the platform keeps trying to reach the device instead of failing
		// fast.
		bluetoothGatt = mDevice.connectGatt(mActivity, true, this);
		if (bluetoothGatt == null) {
			Log.wtf("CGSensor", "connectGatt failed." + mDevice.getAddress());
		}
	}

	@Override
	public void resume() {
		configSensors();
		readInfo();
	}

	@Override
	public void pause() {
		deConfigSensor();
	}
	
	/**
	 * Synchronized so that calls from the UI thread and from the notification worker thread cannot
	 * close the same connection twice.
	 */
	@Override
	public synchronized void disconnect() {
		Log.w("CGSensor", "Attempted to disconnect " + mDevice.getAddress());
		// Drops pending queued operations so none runs against the connection being closed.
		writeQueue.flush();
		serviceDiscoveryRunning = false;
		if (this.bluetoothGatt != null) {
			this.bluetoothGatt.disconnect();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// After close() the later disconnect callback no longer matches the cleared
			// bluetoothGatt, so onConnectionStateChange returns early and cgDisConnected is sent
			// once.
			this.bluetoothGatt.close();
			this.bluetoothGatt = null;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSensorCallback != null)
						mSensorCallback.cgDisConnected(CGSensor.this, 5);
				}
			});
		}
	}

	/**
	 * Guards against starting a second discovery; it is cleared by disconnect() and by the
	 * discovery-result handler whatever the status.
	 */
	private boolean serviceDiscoveryRunning;
	private void discoverServices(BluetoothDevice device) {
		if (!serviceDiscoveryRunning) {
			// The flag takes the return value, so a refused start leaves it false and a later
			// connect can try again.
			serviceDiscoveryRunning = bluetoothGatt.discoverServices();
			if (serviceDiscoveryRunning) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				Log.i("CGSensor", "Started service discovery.");
			} else {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity,
								"Unable to start service discovery.",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Needs both a live GATT object and the manager's report of a connected state; either one
	 * alone gives false.
	 */
	public boolean isConnected() {
		return (bluetoothGatt != null && bluetoothManager.getConnectionState(
				mDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED);
	}

	/**
	 * Example: SW "2.1" parses to 2.1, which is above 2.0, so the command is queued; "2.0", null
	 * or a non-numeric string leave the value at or below 2.0 and only logs are written.
	 */
	public void calibrateMag(float[] mag)
	{
		float swRevFloat = 0;
		try {
			if (SW != null)
				swRevFloat = Float.valueOf(SW);
		} catch (NumberFormatException e) {
			// unknown version: treat as not supporting mag config
		}
		if (swRevFloat >2.0f) {
			byte[] magCof = generateMagCof(getCode(getAddressCode()), mag);
			sendAppToken(magCof);
		}else {
			Log.i("CGSensor", "Demo Fit:Device swRev="+SW);
			Log.i("CGSensor", "Demo Fit:Not support conf  mag!");
		}
	}
	
	
	public boolean isDeviceOn() {
		return bluetoothGatt != null ;
	}

	/**
	 * Does nothing, not even cgPause, unless isConnected() is true.
	 */
	protected void deConfigSensor() {
		Log.i("config", "deconfig");
		if (isConnected()) {
			Log.i("config", "deconfig");
			// For each sensor, the notification change is queued before the configuration write,
			// so the queue runs them in that order.
			BluetoothGattService gattService = getService(Sensor.GYROSCOPE);
			changeNotificationStatus(gattService, Sensor.GYROSCOPE, false);
			changeSensorStatus(gattService, Sensor.GYROSCOPE, false);

			gattService = getService(Sensor.MAGNETOMETER);
			changeNotificationStatus(gattService, Sensor.MAGNETOMETER, false);
			changeSensorStatus(gattService, Sensor.MAGNETOMETER, false);

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSensorCallback != null)
						mSensorCallback.cgPause(CGSensor.this);
				}
			});
		}
	}

	/**
	 * Called after successful service discovery and from resume(); every step is only queued, so
	 * the device sees the changes as writeQueue advances.
	 */
	protected void configSensors() {
		Log.i("config", "configStart");
		if (isConnected()) {
			Log.i("config", "config");
			BluetoothGattService gattService = getService(Sensor.GYROSCOPE);
			changeNotificationStatus(gattService, Sensor.GYROSCOPE, true);
			changeSensorStatus(gattService, Sensor.GYROSCOPE, true);

			gattService = getService(Sensor.MAGNETOMETER);
			changeNotificationStatus(gattService, Sensor.MAGNETOMETER, true);
			changeSensorStatus(gattService, Sensor.MAGNETOMETER, true);

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSensorCallback != null)
						mSensorCallback.cgResume(CGSensor.this);
				}
			});
		}
	}

	/**
	 * Info strings already cached are not read again, but PERSON is always read, so the token
	 * check runs on every resume and discovery.
	 */
	protected void readInfo() {
		if (MAC == null)
			readInfo(Sensor.MAC);
		if (FW == null)
			readInfo(Sensor.FW);
		if (SW == null)
			readInfo(Sensor.SW);
		if (HW == null)
			readInfo(Sensor.HW);
		// Queued after SW, whose value checkDeviceToken consults when it decides whether to send
		// the tx command.
		readInfo(Sensor.PERSON);
	}

	/**
	 * Skips the read when the sensor's service was not discovered.
	 */
	protected void readInfo(Sensor value) {
		BluetoothGattService gattService = getService(value);
		if (gattService != null) {
			readSensorValue(gattService, value);
		}
	}

	/**
	 * value is the uppercase hex form of the PERSON characteristic, as built in
	 * onCharacteristicRead.
	 */
	private void checkDeviceToken(String value) {
		final boolean isRight = isSameCode(value);
		logEvent(isRight, "notRight");
		logEvent(!isRight, "isRight");
		final byte[] br = getCode(getAddressCode());
        StringBuilder aa = new StringBuilder(br.length);
        for (byte b : br) {
            aa.append(String.format("%02X", b));
        }
		// The token decision runs on the UI thread, so cgDisConnected with reason 4 arrives there
		// like the other connection callbacks.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRight) {
					sendAppToken(br);
					// Same version rule as calibrateMag: only SW strictly above 2.0 gets the tx
					// command, and it is queued after the token write.
					float swRevFloat = 0;
					try {
						if (SW != null)
							swRevFloat = Float.valueOf(SW);
					} catch (NumberFormatException e) {
						// unknown version: treat as not supporting tx power config
					}

					if (swRevFloat >2.0f) 
					{
						byte[] tx = generateTxConf(br);
						sendAppToken(tx);
					}else {
						Log.i("CGSensor", "Demo Fit:Device swRev="+SW);
						Log.i("CGSensor", "Demo Fit:Not support conf tx power!");
					}
				} else {
					if (mSensorCallback != null)
						mSensorCallback.cgDisConnected(CGSensor.this, 4);
				}
			}
		});

	}

	/**
	 * 获取设备的MAC校验码
	 */
	public byte[] getCode(byte[] d) {
		// Each output byte mixes three input bytes chosen cyclically: one minus a constant, XOR
		// the next, XOR another plus a constant. Example with d = {1,2,3,4,5,6}: byte 0 is (6-1) ^
		// 1 ^ (2+1) = 5 ^ 1 ^ 3 = 7. d must hold at least 6 bytes.
		return new byte[] { (byte) (((byte) (d[5] - 1)) ^ d[0] ^ (d[1] + 1)),
				(byte) (((byte) (d[0] - 2)) ^ d[1] ^ (d[2] + 2)),
				(byte) (((byte) (d[1] - 3)) ^ d[2] ^ (d[3] + 3)),
				(byte) (((byte) (d[2] - 4)) ^ d[3] ^ (d[4] + 4)),
				(byte) (((byte) (d[3] - 5)) ^ d[4] ^ (d[5] + 5)),
				(byte) (((byte) (d[4] - 6)) ^ d[5] ^ (d[0] + 6)) };
	}
	
	/**
	 * Builds the tx power configuration command: token, 0xaa, 0x01, tx power value, ..., 0xaa.
	 */
	public byte[] generateTxConf(byte[] appTokenBytes) {
		// Twelve entries, matching the 0 to 11 range checked below.
		char[] txs = new char[] { 0xe1, 0xd1,  0xc1,  0xb1,  0xa1,  0x91,  0x81, 'q','a', 'Q',  'A',  '1' };
		if (Tx<0||Tx>11)
			Tx = 0;
		char tx_ = txs[Tx];
		// Bytes 9 to 12 stay zero; a Java byte array starts zeroed.
		byte[] conf_ = new byte[14];
		for(int i=0;i<6;i++){
			conf_[i] = appTokenBytes[i];
		}
		
		conf_[6] = (byte) 0xaa;
		conf_[7] = 0x01;
		conf_[8] = (byte) tx_;
		conf_[13] = (byte) 0xaa;
		return conf_;
	}
	/**
	 * Builds the magnetometer calibration command: token, 0xaa, x/y/z offsets (little endian), 0x55.
	 */
	private byte[] generateMagCof(byte[] appTokenBytes, float[] magValue) {
		char[] txs = new char[] { 0xe1, 0xd1,  0xc1,  0xb1,  0xa1,  0x91,  0x81, 'q','a', 'Q',  'A',  '1' };
		if (Tx<0||Tx>11)
			Tx = 0;
		char tx_ = txs[Tx];
		byte[] conf_ = new byte[14];
		for(int i=0;i<6;i++){
			conf_[i] = appTokenBytes[i];
		}
		// Each axis is negated, scaled by 8.192 and truncated to a short. Example: 10.0 gives
		// -81.92, then -81, or 0xFFAF, written as 0xAF then 0xFF. Values beyond the short range
		// wrap around.
		short x = (short) (magValue[0]*8.192f*-1);
		short y = (short) (magValue[1]*8.192f*-1);
		short z = (short) (magValue[2]*8.192f*-1);		
		
		conf_[6] = (byte) 0xaa;
		conf_[7] = (byte) x;
		conf_[8] = (byte) (x >> 8);
		conf_[9] = (byte) y;
		conf_[10] = (byte) (y >> 8);
		conf_[11] = (byte) z;
		conf_[12] = (byte) (z>> 8);
		conf_[13] = (byte) 0x55;
		return conf_;
	}
	/**
	 * 获取APP校验码
	 */
	public byte[] getMDCode(byte[] d) {
		// Same mixing scheme as getCode but with different index choices and constants; isSameCode
		// compares its result with what the device reports.
		return new byte[] { (byte) (((byte) (d[2] - 5)) ^ d[0] ^ (d[1] + 1)),
				(byte) (((byte) (d[0] - 3)) ^ d[1] ^ (d[2] + 3)),
				(byte) (((byte) (d[4] - 1)) ^ d[2] ^ (d[3] + 5)),
				(byte) (((byte) (d[5] - 2)) ^ d[3] ^ (d[4] + 6)),
				(byte) (((byte) (d[1] - 4)) ^ d[4] ^ (d[5] + 4)),
				(byte) (((byte) (d[3] - 6)) ^ d[5] ^ (d[0] + 2)) };
	}

	/**
	 * 获取设备的MAC地址
	 */
	public byte[] getAddressCode() {
		// Expects the address in the form XX:XX:XX:XX:XX:XX, 17 characters, with the hex pairs at
		// offsets 0, 3, 6, 9, 12 and 15.
		byte[] br = new byte[6];
		StringBuffer MAC = new StringBuffer(mDevice.getAddress());
		Log.i("personMsgbeforePickDataAddress_String", MAC.toString()
				+ " len = " + MAC.length());
		// Octets are stored in reverse: for 01:23:45:67:89:AB the array becomes
		// {0xAB,0x89,0x67,0x45,0x23,0x01}.
		br[5] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(0, 2), 16) & 0xFF)); // mac第一位(二进制)
		br[4] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(3, 5), 16) & 0xFF));
		br[3] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(6, 8), 16) & 0xFF));
		br[2] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(9, 11), 16) & 0xFF));
		br[1] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(12, 14), 16) & 0xFF));
		br[0] = Byte.valueOf((byte) (Integer.valueOf(MAC.substring(15, 17), 16) & 0xFF)); // mac最后一位
		StringBuilder aa = new StringBuilder(br.length);
		for (byte b : br) {
			aa.append(String.format("%02X", b));
		}
		Log.i("personMsgbeforePickDataAddress", aa.toString());
		return br;
	}

	/**
	 * Compares only the first 12 hex characters of value, ignoring case; a value shorter than 12
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public boolean isSameCode(String value) {
		byte[] br1 = getMDCode(getAddressCode());

		// With %02x a negative byte is formatted unsigned, so -1 becomes "ff" and every byte gives
		// exactly two characters.
		String byte1 = String.format("%02x%02x%02x%02x%02x%02x", br1[0], br1[1],
				br1[2], br1[3], br1[4], br1[5]);
		Log.i("verifyinfo", "byte = " + byte1);
		return byte1.equalsIgnoreCase(value.substring(0, 12));
	}

	/**
	 * The bytes go to PERSON's config characteristic; bluetoothGatt is read when the queued task
	 * runs, not when it is queued.
	 */
	public void sendAppToken(final byte[] value) {
		logEvent(false, "start to write  " + Sensor.PERSON);
		writeQueue.queueRunnable(new Runnable() {
			@Override
			public void run() {
				logEvent(false, "start to write " + Sensor.PERSON);
				boolean success = CGUtility.writeCharacteristic(bluetoothGatt,
						Sensor.PERSON.getService(), Sensor.PERSON.getConfig(),
						value);
				logEvent(success, "Unable to write " + Sensor.PERSON);
				logEvent(!success, "Success to write " + Sensor.PERSON);
			}
		});
	}

	/**
	 * The service argument is not used; the read finds the service again by the sensor's UUID.
	 */
	private void readSensorValue(BluetoothGattService service,
			final Sensor sensor) {
		writeQueue.queueRunnable(new Runnable() {
			@Override
			public void run() {
				boolean success = CGUtility.readCharacteristic(bluetoothGatt,
						sensor.getService(), sensor.getData());
				logEvent(success, "Unable to read " + sensor);
				logEvent(!success, "Success to read " + sensor);
			}
		});
	}

	/**
	 * Sets notification for the sensor's data characteristic; onDescriptorWrite then advances the
	 * queue.
	 */
	protected void changeNotificationStatus(BluetoothGattService gattService,
			final Sensor sensor, final boolean enable) {
		writeQueue.queueRunnable(new Runnable() {
			@Override
			public void run() {
				boolean success = CGUtility.setNotificationForCharacteristic(
						bluetoothGatt, sensor.getService(), sensor.getData(),
						enable);
				logEvent(success, "Could not locally store value.");
			}
		});
	}

	/**
	 * Queues the on/off write and, for the gyroscope and magnetometer, a second write carrying the
	 * period byte; the period write is queued for disabling too.
	 */
	protected void changeSensorStatus(BluetoothGattService service,
			final Sensor sensor, final boolean enabled) {
		writeQueue.queueRunnable(new Runnable() {
			@Override
			public void run() {
				// Disabling writes a single zero byte; enabling writes the sensor's own enable
				// code.
				byte[] bs = enabled ? sensor.getEnableSensorCode()
						: new byte[] { 0 };
				boolean success = CGUtility.writeCharacteristic(bluetoothGatt,
						sensor.getService(), sensor.getConfig(), bs);
				logEvent(success,
						"Unable to initiate the write that turns on/off "
								+ sensor);
			}
		});
		if (sensor == Sensor.GYROSCOPE) {
			writeQueue.queueRunnable(new Runnable() {
				@Override
				public void run() {
					// Integer division, then truncation to a byte: 25 gives 2, and 2560 gives 256,
					// which wraps to 0.
					byte[] bs = new byte[] {(byte) (GyroPeriod / 10) };
					boolean success = CGUtility.writeCharacteristic(bluetoothGatt,
							sensor.getService(), UUID.fromString("f000aa53-0451-4000-b000-000000000000"), bs);
					logEvent(success,
							"Unable to initiate the write that turns on/off "
									+ sensor);
				}
			});
		}
		if (sensor == Sensor.MAGNETOMETER) {
			writeQueue.queueRunnable(new Runnable() {
				@Override
				public void run() {
					byte[] bs = new byte[] {(byte) (MagPeriod / 10) };
					boolean success = CGUtility.writeCharacteristic(bluetoothGatt,
							sensor.getService(), UUID.fromString("f000aa33-0451-4000-b000-000000000000"), bs);
					logEvent(success,
							"Unable to initiate the write that turns on/off "
									+ sensor);
				}
			});
		}

	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
		if (mSensorCallback != null)
			mSensorCallback.cgSensorRSSIWith(this, rssi);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		// Every notification also requests a new RSSI reading, so cgSensorRSSIWith fires about as
		// often as data arrives.
		CGUtility.readRSSI(bluetoothGatt);
		try {
			// Parsing runs on a new thread per notification, so callbacks from two quick
			// notifications may arrive out of order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UUID uuid = characteristic.getUuid();
					// Only the gyroscope data characteristic is handled; its 20-byte payload
					// carries all four readings, and other notifications are ignored here.
					if (Sensor.GYROSCOPE.getData().equals(uuid)) {
						// Bytes 0 to 5 hold three signed 16-bit values; a raw 1000 gives
						// 61.035156.
						float gx = Sensor
								.shortSignedAtOffset(characteristic, 0)
								.intValue() * 0.061035156f;
						float gy = Sensor
								.shortSignedAtOffset(characteristic, 2)
								.intValue() * 0.061035156f;
						float gz = Sensor
								.shortSignedAtOffset(characteristic, 4)
								.intValue() * 0.061035156f;
						if (mSensorCallback != null)
							mSensorCallback.cgGyroValues(CGSensor.this, new float[]{gx, gy, gz} );
						
						// Bytes 6 to 11; a raw 1000 gives 0.24414062.
						float x = Sensor
								.shortSignedAtOffset(characteristic, 6)
								.intValue() * 0.00024414062f;
						float y = Sensor
								.shortSignedAtOffset(characteristic, 8)
								.intValue() * 0.00024414062f;
						float z = Sensor
								.shortSignedAtOffset(characteristic, 10)
								.intValue() * 0.00024414062f;
						if (mSensorCallback != null)
							mSensorCallback.cgAccValues(CGSensor.this, new float[]{x, y, z});
						Log.i("PointAccSensor",
								"\tx= " + x + "\ty= " + y
										+ "\tz= " + z);

						// Bytes 12 to 17, negated; a raw 1000 gives -122.07031.
						float mx = Sensor
								.shortSignedAtOffset(characteristic, 12).intValue()
								* 0.12207031f * -1;
						float my = Sensor
								.shortSignedAtOffset(characteristic, 14).intValue()
								* 0.12207031f * -1;
						float mz = Sensor
								.shortSignedAtOffset(characteristic, 16).intValue()
								* 0.12207031f * -1;
						if (mSensorCallback != null)
							mSensorCallback.cgMagValues(CGSensor.this, new float[]{mx, my, mz});
						
						// Bytes 18 and 19 in hundredths: a raw 270 gives 2.7, which is not below
						// the 2.7 limit, while 269 is.
						float volt = Sensor.shortSignedAtOffset(characteristic, 18).intValue()/100.0f; 
						if (mSensorCallback!=null) mSensorCallback.cgVolt(CGSensor.this, volt);
						
						if (voltGard) {
							if (volt<2.7) 
							{
								disconnect();
							}
						}
					}

				}
			}).start();

		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}

	}

	/**
	 * The status is not checked; the value is parsed whatever the outcome.
	 */
	@Override
	public void onCharacteristicRead(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic, int status) {
		// Advances the queue before parsing, so the next queued operation starts while this value
		// is handled on a worker thread.
		writeQueue.issue();
		try {
			Log.i(status + "=" + 0 + "Successfully read characteristic.",
					"Failed at reading characteristic");
		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UUID uuid = characteristic.getUuid();
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(mActivity);
					if (Sensor.PERSON.getData().equals(uuid)) {
						byte[] data = characteristic.getValue();
						if (data != null && data.length > 0) {
							Log.i("CGSensor", "read person?");
							StringBuilder aa = new StringBuilder(data.length);
		                    for (byte b : data) {
		                        aa.append(String.format("%02X", b));
		                    }
							// The hex string is uppercase; isSameCode compares without regard to
							// case.
							checkDeviceToken(aa.toString());
							Log.i("CGSensor", "systemId=" + aa.toString());
						}
					} else if (Sensor.MAC.getData().equals(uuid)) {
						byte[] data = characteristic.getValue();
						Log.i("CGSensor", "read mac?");
						if (data != null && data.length > 0) {
							try {
								// MAC keeps every byte, while SW, HW and FW below drop the last
								// byte.
								MAC = new String(data, "ISO-8859-1");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("CGSensor", "mac=" + MAC);
						}
					} else if (Sensor.SW.getData().equals(uuid)) {
						Log.i("CGSensor", "read sw?");
						byte[] data = characteristic.getValue();
						if (data != null && data.length > 0) {
							try {
								// Drops the final byte: a 4-byte value '2', '.', '1', x gives
								// "2.1". The dropped byte is logged as a number.
								SW = new String(data, 0, data.length - 1,
										"utf-8");
								// commit() writes synchronously, which is acceptable here because
								// this runs on a worker thread.
								pref.edit().putString("SW", SW).commit();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("CGSensor", "sw=" + SW + String.valueOf(data[data.length - 1]));
						}
					} else if (Sensor.HW.getData().equals(uuid)) {
						Log.i("CGSensor", "read hw?");
						byte[] data = characteristic.getValue();
						if (data != null && data.length > 0) {
							try {
								HW = new String(data, 0, data.length - 1,
										"utf-8");
								pref.edit().putString("HW", HW).commit();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("CGSensor", "hw=" + HW);
						}
					} else if (Sensor.FW.getData().equals(uuid)) {
						Log.i("CGSensor", "read fw?");
						byte[] data = characteristic.getValue();
						if (data != null && data.length > 0) {
							try {
								FW = new String(data, 0, data.length - 1,
										"utf-8");
								pref.edit().putString("FW", FW).commit();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("CGSensor", "fw=" + FW + String.valueOf(data[data.length - 1]));
						}
					}

				}
			}).start();

		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, final int status,
			final int newState) {
		try {
			final String msg = String
					.format("Callback.onConnectionStateChange(%s, %s, %s);",
							gatt.getDevice().getAddress(), BluetoothGattUtils
									.decodeReturnCode(status) + newState,
							(newState == BluetoothProfile.STATE_CONNECTED) ? Devices.State.CONNECTED
									: Devices.State.SILENT);
			Log.i("CGSensor", msg);

			// Any non-success status is ignored unless it reports a disconnect.
			if (status == BluetoothGatt.GATT_SUCCESS
					|| newState == BluetoothProfile.STATE_DISCONNECTED) {
				Devices.State newStateEnum;
				// Every state other than connected, disconnecting included, is recorded as
				// ADVERTISING.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					newStateEnum = Devices.State.CONNECTED;
				} else {
					newStateEnum = Devices.State.ADVERTISING;
				}
				// The shared device state is updated before the stale-callback check, so it is
				// recorded even for an outdated connection. Non-success statuses are ignored
				// unless they report a disconnect, such as a lost or timed-out link.
				Devices.INSTANCE.setState(newStateEnum, gatt.getDevice());
				if (!mDevice.equals(gatt.getDevice())
						|| !gatt.equals(this.bluetoothGatt)) {
					// Callback belongs to an outdated connection
					return;
				}
				// Pending operations belong to the previous link state, so they are dropped on
				// every accepted change.
				writeQueue.flush();
				// Disconnecting is treated like disconnected and reported with reason 5; a new
				// connection starts service discovery.
				if (newState == BluetoothProfile.STATE_DISCONNECTED
						|| newState == BluetoothProfile.STATE_DISCONNECTING) {
					onDeviceDisconnected(gatt.getDevice());
				} else if (newState == BluetoothProfile.STATE_CONNECTED) {
					discoverServices(gatt.getDevice());
				}
			}
		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}

	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		try {
			Log.i("Descriptor write gave status return code: ",
					BluetoothGattUtils.decodeReturnCode(status));
			// Each completed descriptor write, such as a notification change, lets the queue run
			// its next operation.
			writeQueue.issue();
		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}

	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		try {
			Log.i("Characteristic write gave status return code: ",
					BluetoothGattUtils.decodeReturnCode(status));
			// Advances the queue after each characteristic write, whatever its status.
			writeQueue.issue();
		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt,  final int status) {
		try {
			final BluetoothDevice device = gatt.getDevice();
			final String successMsg = "Service discovery successfully completed for "
					+ device.getName();
			final String failureMsg = "Service discovery failed for "
					+ device.getName();
			Log.i("status", successMsg + failureMsg);
			// Runs the follow-up on a new thread so that configuring sensors and queueing reads
			// happen off the GATT callback thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					onServicesDiscovered(device, status);
				}
			}).start();
		} catch (Exception e) {
			Log.e("CGSensor", "", e);
		}

	}
	// ****************************************
	// Application callback dispatches
	// ****************************************
	void onDeviceDisconnected(final BluetoothDevice device) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSensorCallback != null)
					mSensorCallback.cgDisConnected(CGSensor.this, 5);
			}
		});

	}

	void onServicesDiscovered(final BluetoothDevice device, final int status) {
		// Cleared even when discovery failed, so a later connection can start discovery again;
		// only success configures sensors and reads info.
		serviceDiscoveryRunning = false;
		if (status == BluetoothGatt.GATT_SUCCESS) {
			configSensors();
			readInfo();
		}

	}

}
