/*
 * Checks the SDK demo activity. A BLE scan hands the found device to its CGSensor, and sensor
 * notifications fill the SensorCell and StatusCell views. The settings fragment replaces
 * out-of-range values, and the help fragment shows a web view. Each test gets a fresh activity
 * through the field initializer, and open drives options items the way a user would.
 */
package com.example.coolgymsdk;

import static com.example.coolgymsdk.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.*;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;
import com.example.coolgymsdk1.R;
import com.jalritec.ble.*;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();

	/**
	 * Delivers one scan result through the adapter shadow's single LE scan callback. The activity
	 * must then hold that exact device on its sensor.
	 */
	CGSensor scan() {
		BluetoothDevice d = Ble.device(m, "00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(d, -50, new byte[0]);
		assertSame(d, m.sensor.mDevice);
		return m.sensor;
	}

	/**
	 * Builds the options menu on a RoboMenu and selects the item. It idles the looper so the
	 * fragment transaction commits before the lookup in sdk_container.
	 */
	Fragment open(int item) {
		Menu menu = new RoboMenu(m);
		assertTrue(m.onCreateOptionsMenu(menu) && m.onOptionsItemSelected(menu.findItem(item)));
		ShadowLooper.idleMainLooper();
		return m.getFragmentManager().findFragmentById(R.id.sdk_container);
	}

	/**
	 * Joins the view texts with single spaces so many labels can be compared in one assertion.
	 */
	static String text(TextView... views) {
		StringBuilder s = new StringBuilder();
		for (TextView v : views)
			s.append(v.getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void streamsIntoCells() throws Exception {
		Ble dev = new Ble();
		CGSensor s = scan();
		// gatt takes the device's latest GATT handle and adds the sensor services to it.
		BluetoothGatt g = dev.gatt(s.mDevice, Ble.sensorServices());
		shadowOf(g).setRssi(-60);
		// Status 0 with STATE_CONNECTED starts the sensor, and the RSSI set just before shows as
		// -60dBm.
		s.onConnectionStateChange(g, 0, BluetoothProfile.STATE_CONNECTED);
		BluetoothGattCharacteristic c = dev.ch.get(Sensor.GYROSCOPE.getData());
		// After one SAMPLE notification each count label reads 1, and the values are shown with
		// two decimals.
		c.setValue(Ble.bytes(Ble.SAMPLE));
		s.onCharacteristicChanged(g, c);
		SensorCell l = m.sensorCell;
		Ble.await(() -> text(l.magCountLabel, l.vLabel, l.rssiLabel, l.infoLabel).equals("1 3.70V -60dBm 已开始"));
		assertEquals("1.00 -1.00 0.00 1 1000.00 -1000.00 0.00 1 -1000.00 1000.00 -0.00",
				text(l.accXLabel, l.accYLabel, l.accZLabel, l.accCountLabel, l.gyrXLabel, l.gyrYLabel, l.gyrZLabel,
						l.gyrCountLabel, l.magXLabel, l.magYLabel, l.magZLabel));
		StatusCell st = m.statusCell;
		assertEquals(Arrays.asList(75, 75, 0, 1), Arrays.asList(st.accBar.getProgress(), st.gyrBar.getProgress(),
				st.magBar.getProgress(), st.countBar.getProgress()));
	}

	@Test
	public void settings() {
		PrefsFragment f = (PrefsFragment) open(R.id.sdk_settings);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(m);
		// 19 and 101 lie just outside 20 to 100, and abc is not a number. Each is replaced by 20
		// with a toast, three toasts in all.
		for (String bad : new String[] { "19", "101", "abc" }) {
			p.edit().putString(PRF_PERIOD, bad).commit();
			assertEquals("20", p.getString(PRF_PERIOD, null));
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("请注意数据范围(20~100)!", ShadowToast.getTextOfLatestToast());
		// Tx accepts 0 to 11, so 12 is replaced by 0.
		p.edit().putString(PRF_TX, "12").commit();
		assertEquals("0", p.getString(PRF_TX, null));
		assertEquals("请注意数据范围(0~11)!", ShadowToast.getTextOfLatestToast());
		// Valid values are kept and shown as each preference's summary. A sensor found afterwards
		// takes the period for both gyro and mag, and the tx value.
		p.edit().putString(PRF_PERIOD, "50").putString(PRF_TX, "3").commit();
		assertEquals("50 3", f.findPreference(PRF_PERIOD).getSummary() + " " + f.findPreference(PRF_TX).getSummary());
		CGSensor s = scan();
		assertEquals(Arrays.asList(50, 50, 3), Arrays.asList(s.GyroPeriod, s.MagPeriod, s.Tx));
	}

	@Test
	public void help() {
		HelperFragment f = (HelperFragment) open(R.id.sdk_help);
		// The fragment's root view is the same WebView that getWebView returns.
		assertTrue(f.getView() instanceof WebView);
		assertSame(f.getView(), f.getWebView());
	}
}
