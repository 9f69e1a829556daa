/*
 * Shows a list screen that builds a PickHelper, with itself as both context and sensor callback,
 * starts the helper on every resume, and logs each command it receives.
 */
package com.example.coolgymsdksample;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eldetia.helper.pick.PickHelper;
import com.eldetia.pick.Sensor;

public class MainActivity extends ListActivity implements Sensor.SensorCallback {
	static final String TAG = "MainActivity";
	PickHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If building with true throws, the user is told Bluetooth LE is unsupported and a second
		// helper is built with false; a failure there is silently ignored.
		try {
			helper = new PickHelper(this, this, true);
		} catch (Exception e) {
			Toast.makeText(this, "Bluetooth Le is not supported",
					Toast.LENGTH_LONG).show();
			try {
				helper = new PickHelper(this, this, false);
			} catch (Exception e2) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		helper.start();
	}

	public void freshData() {
	}

	/*
	 * 命令回调
	 */
	@Override
	public void onCommand(int type, int amount) {
		Log.i(TAG, "command = " + type);
	}

	/*
	 * 实时数据回调
	 */
	@Override
	public void onValues(float[] values) {

	}
}
