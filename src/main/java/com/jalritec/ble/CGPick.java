/*
 * Drives a Bluetooth LE sensor through one characteristic of one service. configSensors enables
 * notifications and reads the characteristic, and a read returning a single zero byte starts a
 * verify-then-start handshake. Notified bytes are hex-encoded into a buffer guarded by mLock. A
 * worker thread splits that buffer into frames, updates mVerified and mStarted, and posts numbered
 * messages to mHandler, which forwards them to mSensorCallback. Outgoing commands are queued on
 * writeQueue only while connected, and a 3-second timer after each start disconnects if no frame
 * marked the sensor started.
 */
package com.jalritec.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

public class CGPick extends CGSensor {
	static final float FIRST_LOW_VOLT = 3.5f;
	/**
	 * Lowered to 0.1 below any battery reading that falls under its current value.
	 */
	public float LOWVolt;
	// CoolGymSensor
	UUID SERVICE_ID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	UUID DATA_ID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	public CGPick(Activity activity) {
		super(activity);
	}

	@Override
	protected void configSensors() {
		Log.i("config", "configStart");
		if (isConnected()) {
			Log.i("config", "config");
			// Notifications are enabled before the read is queued, so replies to the handshake
			// that the read triggers arrive through onCharacteristicChanged.
			writeQueue.queueRunnable(new Runnable() {
				@Override
				public void run() {
					CGUtility.setNotificationForCharacteristic(bluetoothGatt,
							SERVICE_ID, DATA_ID, true);
				}
			});

			writeQueue.queueRunnable(new Runnable() {
				@Override
				public void run() {
					CGUtility.readCharacteristic(bluetoothGatt, SERVICE_ID,
							DATA_ID);
				}
			});
		}
	}

	@Override
	protected void deConfigSensor() {
		// Cancels a pending start timeout so it cannot call disconnect after the sensor is
		// deconfigured.
		mHandler.removeCallbacks(mPost);
		writeQueue.queueRunnable(new Runnable() {
			@Override
			public void run() {
				CGUtility.setNotificationForCharacteristic(bluetoothGatt,
						SERVICE_ID, DATA_ID, false);
			}
		});
		byte[] b = new byte[4];
		b[0] = (byte) 0xA0;
		b[2] = (byte) 0x80;
		b[3] = (byte) 0xE0;
		write(b);
	}

	@Override
	protected void readInfo() {
	}

	// 开始代码
	public void sendStartCode() {
		byte[] b = new byte[4];
		b[0] = (byte) 0xA0;
		b[2] = (byte) 0x81;
		b[3] = (byte) 0xDF;
		write(b);
		// Cleared so the timeout posted below disconnects unless a frame sets mStarted within 3000
		// ms; frames set it only while mVerified is true.
		mStarted = false;
		mHandler.postDelayed(mPost, 3000);
	}

	// 验证代码
	public void sendVerifyCode() {
		writeQueue.flush();
		byte[] br = getAddressCode();
		byte[] bd = getCode(br);
		byte chk;
		// The checksum makes all 14 frame bytes sum to zero modulo 256: 0xA9 plus the twelve data
		// bytes plus chk wraps to 0.
		chk = (byte) (-0xA9 - br[0] - br[1] - br[2] - br[3] - br[4] - br[5]
				- bd[0] - bd[1] - bd[2] - bd[3] - bd[4] - bd[5]);
		// The frame is 14 bytes: the header, the six bytes from getAddressCode, the six from
		// getCode, then the checksum.
		byte[] b = { (byte) 0xA9, br[0], br[1], br[2], br[3], br[4], br[5],
				bd[0], bd[1], bd[2], bd[3], bd[4], bd[5], chk };
		write(b);
	}

	@Override
	public void disconnect() {
		// 断开代码
		byte[] b = new byte[4];
		b[0] = (byte) 0xA0;
		b[2] = (byte) 0x82;
		b[3] = (byte) 0xDE;
		// write queues only while isConnected() holds, so the command is queued before
		// super.disconnect() runs.
		write(b);
		super.disconnect();
	}

	/**
	 * Defers the write to writeQueue; when not connected, the bytes are dropped without any error.
	 */
	private void write(final byte[] b) {
		if (isConnected()) {
			writeQueue.queueRunnable(new Runnable() {
				@Override
				public void run() {
					CGUtility.writeCharacteristic(bluetoothGatt, SERVICE_ID,
							DATA_ID, b);
					Log.i("CGSensor", "sended");
				}
			});

		}
	}

	/**
	 * Guards bf; displayData and ConnectedThread both hold it while touching the buffer.
	 */
	private String mLock = "whileLock";
	/**
	 * Hex text of received bytes, two uppercase characters per byte, waiting to be parsed.
	 */
	private StringBuffer bf = new StringBuffer("");
	/**
	 * Set by the worker while it holds mLock; eatData starts a new worker only when it is false.
	 */
	public boolean computing;
	public boolean mStarted;
	public boolean mVerified;
	// 开始后3秒内未收到数据则断开
	private Runnable mPost = new Runnable() {
		@Override
		public void run() {
			// Runs on mHandler 3000 ms after sendStartCode: if no frame set mStarted, verification
			// is cleared and the link dropped; otherwise message 1 delivers cgResume.
			if (!mStarted) {
				mVerified = false;
				disconnect();
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	private void displayData(String data) {
		if (data != null) {
			synchronized (mLock) {
				bf.append(data);
				Log.i("pickdata append", data);
			}
			eatData();
			Log.i("pickdata", data);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.i("CGSensor", "data read");
		StringBuilder stringBuilder = new StringBuilder(characteristic
				.getValue().length);
		for (byte byteChar : characteristic.getValue())
			stringBuilder.append(String.format("%02X", byteChar));
		Log.i("CGSensor", stringBuilder.toString());
		// Only a value of exactly one zero byte, hex "00", starts the handshake; other read values
		// are only logged.
		if (stringBuilder.toString().equalsIgnoreCase("00")) {
			// For an address PaidKeeper already recorded, verify and start go out together;
			// otherwise start is sent from ConnectedThread once the A9 reply matches.
			if (PaidKeeper.ispaidLocal(mActivity, mDevice.getAddress()))
				mVerified = true;
			if (mVerified) {
				Log.i("pickdata append", "send verify and start");
				sendVerifyCode();
				sendStartCode();
			} else {
				Log.i("pickdata append", "send verify");
				sendVerifyCode();
			}
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		StringBuilder stringBuilder = new StringBuilder(characteristic
				.getValue().length);
		for (byte byteChar : characteristic.getValue())
			stringBuilder.append(String.format("%02X", byteChar));
		displayData(stringBuilder.toString());
		super.onCharacteristicChanged(gatt, characteristic);
	}

	private void eatData() {
		// Threads started close together still parse one at a time, because each does its work
		// inside mLock.
		if (!computing) {
			Thread t = new ConnectedThread();
			t.start();
		}
	}

	public class ConnectedThread extends Thread {
		@Override
		public void run() {
			synchronized (mLock) {
				computing = true;
				Log.i("eatData", "bf=" + bf.length());
				// bf holds two hex characters per byte, so 8 characters make one 4-byte frame.
				// Frames are matched by prefix, a motion or verify frame not yet complete waits
				// for the rest, and anything unrecognised empties the whole buffer.
				while (bf.length() >= 8) { // 当bf的长度不小于8时一直读取
					// Branch order matters: A00001, A01 and A00000 frames need the 8 characters
					// the loop already guarantees, while A9 and A8 frames are taken only once 16
					// or 32 characters are buffered.
					if (bf.toString().startsWith("A00001")) {
						// 开始侦测
						String str = bf.substring(0, 8);
						Log.i("开始侦测", str);
						Log.i("verifyinfo", str);
						bf.delete(0, 8); // 取出8字节后从buffer中删除这部分数据
						if (mVerified)
							mStarted = true;
						mHandler.sendEmptyMessage(1);
					} else if (bf.toString().startsWith("A9")
							&& bf.length() >= 16) {
						// 验证码
						String str = bf.substring(0, 16);
						Log.i("verifyinfo", str);
						bf.delete(0, 16); // 取出16字节后从buffer中删除这部分数据
						if (!mVerified) {
							// Characters 2 to 13 are the six bytes after the A9 header, checked by
							// isSameCode; a reply arriving after verification is consumed without
							// posting a message.
							mVerified = isSameCode(str.substring(2, 14));
							Log.i("verifyinfo", str + mVerified);
							if (mVerified)
								sendStartCode();
							mHandler.sendEmptyMessage(0);
						}
					} else if (bf.toString().startsWith("A01")) {
						// 电池电压
						if (mVerified)
							mStarted = true;
						String str = bf.substring(0, 8);
						// The three hex digits after the A01 prefix give hundredths of a volt; for
						// example, A0115E yields 0x15E = 350, so 3.50.
						String volt = str.substring(3, 6);
						int voltInt = Integer.valueOf(volt, 16) & 0xffff;
						float volt_f = (float) (voltInt * 0.01);
						if (volt_f < LOWVolt)
							LOWVolt = volt_f - .1f;
						Message msg = mHandler.obtainMessage(4);
						msg.obj = new float[] { volt_f };
						mHandler.sendMessage(msg);
						bf.delete(0, 8); // 取出8字节后从buffer中删除这部分数据
					} else if (bf.toString().startsWith("A8")
							&& bf.length() >= 32) {
						if (mVerified)
							mStarted = true;
						String str = bf.substring(0, 32);
						bf.delete(0, 32); // 取出32字节后从buffer中删除这部分数据
						// 加速度X轴：单位g
						String x = str.substring(2, 6);
						// Each axis is a signed 16-bit value read from four hex digits; the short
						// cast turns 0xC000 into -16384, and scaling by 16/32768 gives -8.0 g.
						short xInt = (short) (Integer.valueOf(x, 16) & 0xffff);
						float ax = (xInt * 16.0f) / 32768;
						// 加速度Y轴：单位g
						String y = str.substring(6, 10);
						short yInt = (short) (Integer.valueOf(y, 16) & 0xffff);
						float ay = (yInt * 16.0f) / 32768;
						// 加速度Z轴：单位g
						String z = str.substring(10, 14);
						short zInt = (short) (Integer.valueOf(z, 16) & 0xffff);
						float az = (zInt * 16.0f) / 32768;
						// 温度传感器：单位摄氏度
						String tem = str.substring(14, 18);
						short temInt = (short) (Integer.valueOf(tem, 16) & 0xffff);
						double temperature = (temInt + 1320) / 280 + 35;
						// 陀螺仪X轴：单位dps
						String gx = str.substring(18, 22);
						short gxInt = (short) (Integer.valueOf(gx, 16) & 0xffff);
						// Integer arithmetic truncates toward zero: raw 16384 becomes
						// 16384*2000/32768 = 1000 dps, stored back as a short.
						gxInt = (short) (gxInt * 2000 / 32768);
						// 陀螺仪Y轴：单位dps
						String gy = str.substring(22, 26);
						short gyInt = (short) (Integer.valueOf(gy, 16) & 0xffff);
						gyInt = (short) (gyInt * 2000 / 32768);
						// 陀螺仪Z轴：单位dps
						String gz = str.substring(26, 30);
						short gzInt = (short) (Integer.valueOf(gz, 16) & 0xffff);
						gzInt = (short) (gzInt * 2000 / 32768);

						String write_str = ax + ",\t " + ay + ",\t " + az
								+ ",\t " + gxInt + ",\t " + gyInt + ",\t "
								+ gzInt;
						Log.i("pickData", ", " + write_str);

						Message msg = mHandler.obtainMessage(5);
						msg.obj = new float[] { ax, ay, az, gxInt, gyInt,
								gzInt };
						mHandler.sendMessage(msg);
					} else if (bf.toString().startsWith("A00000")) {
						if (mVerified)
							mStarted = false;
						// 停止侦测
						String str = bf.substring(0, 8);

						Log.i("停止侦测", str);
						Log.i("verifyinfo", str);
						bf.delete(0, 8); // 取出8字节后从buffer中删除这部分数据
						mHandler.sendEmptyMessage(2);
					} else if (bf.toString().startsWith("A8") || bf.toString().startsWith("A9")) {
						break; // 帧未收全，等待后续数据
					} else {// 一旦出现异常就清空
						// Any other prefix discards everything buffered, including complete frames
						// behind it.
						bf.delete(0, bf.length());
					}
				}
				computing = false;
			}
		}
	}

	/**
	 * Frames parsed by ConnectedThread reach mSensorCallback only through this handler, and each
	 * case checks the callback for null.
	 */
	public Handler mHandler = new Handler() {
		float[] values;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 follows a verify reply: failure reports cgDisConnected with code 4,
				// while success records the address through PaidKeeper so later reads can skip
				// waiting.
				if (mSensorCallback != null && !mVerified)
					mSensorCallback.cgDisConnected(CGPick.this, 4);
				if (mVerified)
					PaidKeeper.paidLocal(mActivity, mDevice.getAddress());
				break;
			case 1:
				if (mSensorCallback != null)
					mSensorCallback.cgResume(CGPick.this);
				break;
			case 2:
				if (mSensorCallback != null)
					mSensorCallback.cgPause(CGPick.this);
				break;
			case 4:
				values = (float[]) msg.obj;
				if (mSensorCallback != null) {
					mSensorCallback.cgVolt(CGPick.this, values[0]);
				}
				break;
			case 5:
				// The six values are split into an acceleration array (first three) and a gyro
				// array (last three).
				values = (float[]) msg.obj;
				if (mSensorCallback != null) {
					mSensorCallback.cgAccValues(CGPick.this, new float[] {
							values[0], values[1], values[2] });
					mSensorCallback.cgGyroValues(CGPick.this, new float[] {
							values[3], values[4], values[5] });
				}
				break;
			}
		}
	};
}
