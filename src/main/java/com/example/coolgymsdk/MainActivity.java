package com.example.coolgymsdk;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.coolgymsdk1.R;
import com.jalritec.ble.CGSensor;

/**
 * Scans for the sensor and connects a CGSensor to the first device found, with the periods and tx
 * power from the preferences. Its values go into a SensorCell and a StatusCell; the options menu
 * opens the settings and the help.
 */
public class MainActivity extends Activity implements CGSensor.SensorCallback, BluetoothAdapter.LeScanCallback {
	public static final String PRF_PERIOD = "period";
	public static final String PRF_TX = "tx";
	static final String TAG = "MainActivity";
	// Full scale of each bar's half: acceleration in g, rotation in dps, magnetic field.
	static final float[] FULL = { 2, 2000, 1000 };

	StatusCell statusCell;
	SensorCell sensorCell;
	CGSensor sensor;
	BluetoothAdapter adapter;
	TextView[][] labels;
	ProgressBar[] bars;
	TextView[] barLabels;
	final int[] counts = new int[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_main);
		LinearLayout main = findViewById(R.id.sdk_main);
		statusCell = new StatusCell(this);
		sensorCell = new SensorCell(this);
		main.addView(statusCell, 0);
		main.addView(sensorCell, 1);
		SensorCell c = sensorCell;
		labels = new TextView[][] { { c.accXLabel, c.accYLabel, c.accZLabel, c.accCountLabel },
				{ c.gyrXLabel, c.gyrYLabel, c.gyrZLabel, c.gyrCountLabel },
				{ c.magXLabel, c.magYLabel, c.magZLabel, c.magCountLabel } };
		bars = new ProgressBar[] { statusCell.accBar, statusCell.gyrBar, statusCell.magBar };
		barLabels = new TextView[] { statusCell.accLabel, statusCell.gyrLabel, statusCell.magLabel };
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null)
			adapter.startLeScan(this);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null)
			adapter.stopLeScan(this);
		if (sensor != null)
			sensor.disconnect();
		super.onDestroy();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (sensor != null)
			return;
		adapter.stopLeScan(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		sensor = new CGSensor(this);
		sensor.GyroPeriod = sensor.MagPeriod = Integer.valueOf(pref.getString(PRF_PERIOD, "20"));
		sensor.Tx = Integer.valueOf(pref.getString(PRF_TX, "0"));
		Log.i(TAG, "found " + device.getAddress());
		sensor.mDevice = device;
		sensor.mSensorCallback = this;
		sensor.connect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sdk_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment f;
		if (item.getItemId() == R.id.sdk_settings)
			f = new PrefsFragment();
		else if (item.getItemId() == R.id.sdk_help)
			f = new HelperFragment();
		else
			return super.onOptionsItemSelected(item);
		getFragmentManager().beginTransaction().replace(R.id.sdk_container, f).addToBackStack(null).commit();
		return true;
	}

	/** Shows values of kind 0 (acc), 1 (gyro) or 2 (mag) with their sample count; the bars show x. */
	private void show(final int kind, final float[] v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView[] l = labels[kind];
				for (int i = 0; i < 3; i++)
					l[i].setText(String.format("%.2f", v[i]));
				l[3].setText("" + ++counts[kind]);
				bars[kind].setProgress((int) (50 + 50 * v[0] / FULL[kind]));
				barLabels[kind].setText(String.format("%.2f", v[0]));
				if (kind == 0) {
					statusCell.countBar.setProgress(counts[0] % 100);
					statusCell.countLabel.setText("" + counts[0]);
				}
			}
		});
	}

	private void info(final TextView label, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
			}
		});
	}

	@Override
	public void cgResume(CGSensor sensor) {
		info(sensorCell.infoLabel, "已开始");
	}

	@Override
	public void cgPause(CGSensor sensor) {
		info(sensorCell.infoLabel, "已暂停");
	}

	@Override
	public void cgDisConnected(CGSensor sensor, int reason) {
		info(sensorCell.infoLabel, "已断开(" + reason + ")");
	}

	@Override
	public void cgAccValues(CGSensor sensor, float[] values) {
		show(0, values);
	}

	@Override
	public void cgGyroValues(CGSensor sensor, float[] values) {
		show(1, values);
	}

	@Override
	public void cgMagValues(CGSensor sensor, float[] values) {
		show(2, values);
	}

	@Override
	public void cgSensorRSSIWith(CGSensor sensor, int rssi) {
		info(sensorCell.rssiLabel, rssi + "dBm");
	}

	@Override
	public void cgVolt(CGSensor sensor, float v) {
		info(sensorCell.vLabel, String.format("%.2fV", v));
	}
}
