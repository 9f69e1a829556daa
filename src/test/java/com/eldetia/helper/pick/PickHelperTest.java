/*
 * Drives the pick helper through JniHelper under Robolectric, with simulated Bluetooth, GATT and
 * phone sensors, and checks which callbacks reach Natives. The BLE test scans and connects a pick
 * already marked paid, waits for a written command, feeds notification frames, then stops and
 * closes it; a second, unpaid pick is sent a check starting A9 and, after a zero reply, is
 * disconnected without the start command. Without BLE, a classic path discovers a device by
 * broadcast, connects an RFCOMM socket off the main thread and reads the same frame. A third test
 * checks that the sample logs gestures.
 */
package com.eldetia.helper.pick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.eldetia.bluetooth.BluetoothHelper;
import com.eldetia.dance.R;
import com.eldetia.jni.JniHelper;
import com.eldetia.pick.Sensor;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.example.coolgymsdksample.MainActivity;
import com.jalritec.ble.Ble;
import com.jalritec.ble.CGSensor;
import com.jalritec.ble.PaidKeeper;
import testsupport.Natives;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PickHelperTest {
	/**
	 * ADDR is marked paid in the BLE test and UNPAID never is. A8 is a data frame in hex that both
	 * paths must turn into the values 1.0 -1.0 0.5 and 1000.0 -1000.0 0.0.
	 */
	static final String ADDR = "00:11:22:33:44:55", A8 = "A80800F800040000004000C000000000", UNPAID = "66:77:88:99:AA:BB";

	/**
	 * Puts a 16-bit id on the Bluetooth base UUID, so uuid("ffe0") is
	 * 0000ffe0-0000-1000-8000-00805f9b34fb.
	 */
	static UUID uuid(String s) {
		return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * The BLE feature must be set before the activity is created, because the game checks it at
	 * setup. Natives is cleared first, and the main looper is idled 600 ms afterwards so that work
	 * delayed at start has run.
	 */
	CoolAGuitarForTV game(boolean ble) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		Natives.reset();
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return game;
	}

	@Test
	public void gameWithBlePick() throws Exception {
		CoolAGuitarForTV game = game(true);
		BluetoothManager bm = game.getSystemService(BluetoothManager.class);
		BluetoothDevice device = bm.getAdapter().getRemoteDevice(ADDR);
		// Marked paid before scanning, so this pick skips the check that the unpaid pick below
		// must pass.
		PaidKeeper.paidLocal(game, ADDR);
		BluetoothGattService svc = new BluetoothGattService(uuid("ffe0"), 0);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid("ffe1"), 0x1A, 0x11);
		// CGUtility.setNotificationForCharacteristic returns false when the characteristic has no
		// CCC descriptor, so one is added.
		ch.addDescriptor(new BluetoothGattDescriptor(CGSensor.CCC, 0x11));
		svc.addCharacteristic(ch);
		ch.setValue(new byte[] { 0 });
		// The scan result is queued before controllBLE(0) starts the scan, so the first scan finds
		// this device.
		shadowOf(bm.getAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(Ble.bytes("0303E0FF")), -50, 0));
		shadowOf(bm.getAdapter()).setEnabled(true);
		JniHelper.controllBLE(0);
		// By the time sensorStart reaches Natives, phone sensor listeners must be registered.
		assertTrue(Natives.await("sensorStart"));
		ShadowSensorManager sensors = shadowOf(game.getSystemService(SensorManager.class));
		assertFalse(sensors.getListeners().isEmpty());
		// The helper has already called connectGatt; the shadow keeps each gatt it made, and that
		// gatt's callback is then driven by hand.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
		// The connection, service and notification permission are prepared on the shadows before
		// the connected callback fires, because discovery and the command write follow that
		// callback.
		shadowOf(bm).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
		shadowOf(gatt).addDiscoverableService(svc);
		shadowOf(gatt).allowCharacteristicNotification(ch);
		cb.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
		// Waits for the command that follows connection and discovery, comparing the latest
		// written bytes as hex.
		assertTrue(Wait.until(() -> "A00081DF".equals(written(gatt))));
		// One notification carries two frames back to back: the data frame, then a second frame
		// that leads to onNResume.
		notify(cb, gatt, ch, A8 + "A0000100");
		assertTrue(Natives.await("onRecievePickAcc 1.0 -1.0 0.5"));
		assertTrue(Natives.await("onRecievePickGyr 1000.0 -1000.0 0.0"));
		assertTrue(Natives.await("onNResume"));
		// Gestures enter through Sensor.onRevieveGesture and reach Natives as onNGesture with the
		// first argument.
		Sensor.onRevieveGesture(3, 1);
		assertTrue(Natives.await("onNGesture 3"));
		notify(cb, gatt, ch, "A0115400");
		assertTrue(Natives.await("onNLowVolt"));
		// Three frames in one notification. Together with the earlier one, onNLowVolt must occur
		// exactly twice, so exactly one of these three raises it.
		notify(cb, gatt, ch, "A0115200A0113600A0000000");
		assertTrue(Natives.await("onNPause"));
		assertEquals(2, Collections.frequency(Natives.calls(), "onNLowVolt"));
		// controllBLE(1) has written its command by the time it returns, so this assertion does
		// not wait.
		JniHelper.controllBLE(1);
		assertEquals("A00080E0", written(gatt));
		cb.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(Natives.await("onNDisconnected"));
		// controllBLE(2) must close the gatt and unregister the phone sensor listeners.
		JniHelper.controllBLE(2);
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(sensors.getListeners().isEmpty());
		ShadowLooper.idleMainLooper();
		// the paid pick is off; an unpaid one is found next and must pass the check on its own
		BluetoothDevice unpaid = bm.getAdapter().getRemoteDevice(UNPAID);
		ShadowBluetoothLeScanner scanner = shadowOf(bm.getAdapter().getBluetoothLeScanner());
		// The shadow scanner keeps earlier results in a private set. Clearing it by reflection
		// means only the unpaid pick is found next.
		ReflectionHelpers.<Set<ScanResult>>getField(scanner, "scanResults").clear();
		scanner.addScanResult(new ScanResult(unpaid, ScanRecord.parseFromBytes(Ble.bytes("0303E0FF")), -50, 0));
		// Cleared so that the onNDisconnected awaited below comes from the unpaid pick, not the
		// earlier disconnect.
		Natives.reset();
		JniHelper.controllBLE(0);
		assertTrue(Wait.until(() -> !shadowOf(unpaid).getBluetoothGatts().isEmpty()));
		BluetoothGatt gatt2 = shadowOf(unpaid).getBluetoothGatts().get(0);
		shadowOf(bm).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, unpaid);
		shadowOf(gatt2).addDiscoverableService(svc);
		shadowOf(gatt2).allowCharacteristicNotification(ch);
		// The shared characteristic still holds the last notified frames, so it is reset to one
		// zero byte, as for the first pick.
		ch.setValue(new byte[] { 0 });
		shadowOf(gatt2).getGattCallback().onConnectionStateChange(gatt2, 0, BluetoothProfile.STATE_CONNECTED);
		assertTrue(Wait.until(() -> written(gatt2).startsWith("A9")));
		notify(shadowOf(gatt2).getGattCallback(), gatt2, ch, "A900000000000000");
		assertTrue(Natives.await("onNDisconnected"));
		// The latest write is still the check, so the start command was never sent to the pick
		// that failed it.
		assertTrue("no start code", written(gatt2).startsWith("A9"));
	}

	/**
	 * Returns the latest bytes written through the gatt, as hex text from Ble.hex.
	 */
	static String written(BluetoothGatt gatt) {
		return Ble.hex(shadowOf(gatt).getLatestWrittenBytes());
	}

	/**
	 * Sets the value and calls onCharacteristicChanged directly on the test thread, as the stack
	 * would on a notification.
	 */
	static void notify(BluetoothGattCallback cb, BluetoothGatt gatt, BluetoothGattCharacteristic ch, String frames) {
		ch.setValue(Ble.bytes(frames));
		cb.onCharacteristicChanged(gatt, ch);
	}

	@Test
	public void gameWithoutBle() throws Exception {
		// With BLE reported absent, the game shows a toast at setup and falls back to classic
		// Bluetooth discovery.
		CoolAGuitarForTV game = game(false);
		assertEquals(game.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDR);
		// The device gets the name HMSoft and a bonded state before discovery starts; a found
		// broadcast for the other address is sent before this one.
		shadowOf(device).setName("HMSoft");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		JniHelper.controllBLE(0);
		assertTrue(Wait.until(() -> adapter.isDiscovering()));
		game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(UNPAID)));
		ShadowLooper.idleMainLooper();
		// The test creates the socket first and blocks its connect for 2 s. The found broadcast
		// must still return in under 1 s, which holds only if the connect runs off the main
		// thread.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid("1101"));
		shadowOf(socket).blockConnect();
		CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> shadowOf(socket).unblockConnect());
		long t = System.currentTimeMillis();
		game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		ShadowLooper.idleMainLooper();
		assertTrue("connect blocks the main thread", System.currentTimeMillis() - t < 1000);
		// Bytes fed to the socket's input stream must come out as one onReceiveBTMessage carrying
		// seven values.
		shadowOf(socket).getInputStreamFeeder().write(Ble.bytes(A8));
		assertTrue(Natives.await("onReceiveBTMessage 1.0 -1.0 0.5 39.0 1000.0 -1000.0 0.0"));
		// on a later start the pick bonds before it connects
		ShadowBluetoothDevice.reset();
		Natives.reset();
		JniHelper.controllBLE(0);
		assertTrue(Wait.until(() -> adapter.isDiscovering()));
		// On this start the device arrives by a bond-state change instead of ACTION_FOUND, and the
		// socket is fetched after the broadcast.
		game.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(device.createRfcommSocketToServiceRecord(uuid("1101"))).getInputStreamFeeder().write(Ble.bytes(A8));
		assertTrue(Natives.await("onReceiveBTMessage 1.0 -1.0 0.5 39.0 1000.0 -1000.0 0.0"));
		// write2SDCard stores the text in BluetoothHelper.FILE_NAME under the app's external files
		// directory, and the bytes read back must equal it.
		new BluetoothHelper(game, game).write2SDCard("1,2\n");
		assertEquals("1,2\n", new String(Files.readAllBytes(new File(game.getExternalFilesDir(null), BluetoothHelper.FILE_NAME).toPath())));
	}

	@Test
	public void sampleLogsGestures() throws Exception {
		// Cleared before setup, so the sensorStart awaited comes from this sample activity.
		Natives.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Natives.await("sensorStart"));
		Sensor.onRevieveGesture(5, 0);
		ShadowLooper.idleMainLooper();
		// The sample logs each gesture under tag MainActivity as "command = n", with n the first
		// argument.
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("command = 5")));
	}
}
